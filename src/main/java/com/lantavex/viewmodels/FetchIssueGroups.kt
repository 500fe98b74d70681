/*
 * Loads the selected project's issue groups, from the server when online or from cached issue
 * details when offline, then calls completion. The online path hands the response body, groupList
 * and completion to addIssueFields.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.responses.issuegroup.Group
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

fun FragmentSharedViewModel.fetchIssueGroups(
    completion: () -> Unit
) {
    if (!isOfflineMode.value!!) {
        getIssueGroups(
            getHeader("issue_groups")
        ) { response: Response<List<Group>>? ->
            addIssueFields(response?.body(), groupList, completion)
        }
    } else {
        // Offline: read the cached issue details of the selected project
        groupList.addAll(
            appDatabase.issueDetailsDao().getIssueDetails(selectedProjectItem!!.id!!)?.groupList.orEmpty()
        )
        // Both lists are appended to, not cleared, and a project with no cached details adds
        // nothing to either list.
        fieldTypeLists.addAll(
            appDatabase.issueDetailsDao().getIssueDetails(selectedProjectItem!!.id!!)?.fieldTypeLists.orEmpty()
        )

        viewModelScope.launch(Dispatchers.Main) {
            completion()
        }
    }
}
