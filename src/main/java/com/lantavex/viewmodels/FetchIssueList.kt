/*
 * Requests one page of issues for the current page number and filter, then posts the response body
 * to issues, or an empty list if the call failed. For a non-empty body it also starts an IO
 * coroutine. That coroutine gathers database issues matching the filter when online, appends the
 * body, advances issuesPage and clears isIssuesLoading after a full page. The post happens in the
 * callback itself, so observers can get the page before issuesPage moves on.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.responses.issues.Issue
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.util.PAGINATION_SIZE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

fun FragmentSharedViewModel.fetchIssueList() {
    getIssues(getHeader("issues", issuesPage, issueFilter)) { it: Response<Issue>? ->
        if (it?.body()?.isNotEmpty() == true) {
            viewModelScope.launch(Dispatchers.IO) {
                val list = ArrayList<IssueItem>()
                if (!isOfflineMode.value!!) {
                    // The filter string picks the DAO query. The expired filters compare against
                    // the current time in milliseconds, and any unknown filter falls back to all
                    // of the project's issues.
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
                            appDatabase.issueDao().getOpenedExpiredAssignedToMe(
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

                list.addAll(it.body()!!)
                // An empty or failed response never reaches this point, so issuesPage and
                // isIssuesLoading keep their old values.
                issuesPage++
                // Only a page of 50 or more lets the next page load.
                if (it.body()!!.size >= PAGINATION_SIZE) isIssuesLoading = false
            }
        }
        // Runs on every response; a failed call posts an empty list.
        issues.postValue(it?.body() ?: arrayListOf())
    }
}
