/*
 * Loads the next page of issues, appends it in place to the current issues list and then calls
 * notifyObserver. On the first page it shows loading and, when online, puts the
 * getNewOfflineIssues results ahead of the page. A failed call or a null body posts the response
 * code to hasErrorCode.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.util.notifyObserver
import com.lantavex.util.PAGINATION_SIZE
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun FragmentSharedViewModel.fetchIssuesList() {
    if (issuesPage == 0) {
        isLoading.postValue(true)
    }
    getIssues(getHeader("issues", issuesPage, issueFilter)) {
        if (it.isSuccessful && it.body() != null) {
            viewModelScope.launch(Dispatchers.IO) {
                val list = ArrayList<IssueItem>()
                if (issuesPage == 0) {
                    if (!isOfflineMode.value!!) {
                        list.addAll(getNewOfflineIssues())
                    }
                }

                issuesPage++
                list.addAll(it.body()!!)
                // If issues holds no list yet, the merged page is dropped even though issuesPage
                // has already advanced.
                issues.value?.addAll(list)
                issues.notifyObserver()
                isLoading.postValue(false)
                // Only a page of 50 or more clears isIssuesLoading.
                if (it.body()!!.size >= PAGINATION_SIZE) {
                    isIssuesLoading = false
                }
            }
        } else {
            hasErrorCode.postValue(it.code())
            isLoading.postValue(false)
        }
    }
}
