package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun FragmentSharedViewModel.getIssueGroupWithCompletion(
    completion: () -> Unit
) {
    // isOfflineMode must already hold a value; the !! throws if it is null.
    if (!isOfflineMode.value!!) {
        getIssueGroups(
            getHeader("issue_groups")
        ) {
            completion()
        }
    } else {
        // Offline: read the cached issue details of the selected project
        groupList.addAll(
            appDatabase.issueDetailsDao().getIssueDetails(selectedProjectItem!!.id!!).groupList
        )
        fieldTypeLists.addAll(
            appDatabase.issueDetailsDao().getIssueDetails(selectedProjectItem!!.id!!).fieldTypeLists
        )

        // Offline, completion is posted to the main dispatcher, so it runs after this call returns
        // and after the cached lists are appended.
        viewModelScope.launch(Dispatchers.Main) {
            completion()
        }
    }
}
