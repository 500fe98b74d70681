package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.responses.issues.IssueItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun FragmentSharedViewModel.getIssueList() {
    getIssues(getHeader("issues", issuesPage, issueFilter)) {
        // Only a non-empty body advances the page; an empty or null body still reaches
        // issues.postValue below.
        if (it.body()?.isNotEmpty() == true) {
            viewModelScope.launch(Dispatchers.IO) {
                val list = ArrayList<IssueItem>()
                if (!isOfflineMode.value!!) {
                    // Unknown or null filter keys fall back to all issues of the project; the
                    // expired filters compare against the current time in milliseconds.
                    when (issueFilter) {
                        "assigned_to_me" -> list.addAll(
                            appDatabase.issueDao().getAssignedToMe(selectedProjectItem!!.id!!)
                        )

                        "created_by_me" -> list.addAll(
                            appDatabase.issueDao().getCreatedByMe(selectedProjectItem!!.id!!)
                        )

                        "opened_expired" -> list.addAll(
                            appDatabase.issueDao().getOpenedExpired(
                                selectedProjectItem!!.id!!, System.currentTimeMillis()
                            )
                        )

                        "opened_expired_to_me" -> list.addAll(
                            appDatabase.issueDao().getOpenedExpiredAssignedByMe(
                                selectedProjectItem!!.id!!, System.currentTimeMillis()
                            )
                        )

                        "opened_expired_by_me" -> list.addAll(
                            appDatabase.issueDao().getOpenedExpiredCreatedByMe(
                                selectedProjectItem!!.id!!, System.currentTimeMillis()
                            )
                        )

                        else -> list.addAll(
                            appDatabase.issueDao().getIssues(selectedProjectItem!!.id!!)
                        )
                    }
                }

                // Cached rows come first, then the fetched page.
                list.addAll(it.body()!!)
                issuesPage++
            }
        }
        // Runs on every response, posting the raw body, which may be null.
        issues.postValue(it.body())
    }
}
