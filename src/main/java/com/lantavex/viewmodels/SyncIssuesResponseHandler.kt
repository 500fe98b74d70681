/*
 * Refreshes the selected project's offline issue data from a Retrofit response. When the response
 * has a body, an IO coroutine in the view model's scope deletes the project's stored images and
 * offline rows. It then stores the workspace and project again, requests category groups for each
 * category, and writes every issue while sync row 6 tracks progress. Finally it saves that row,
 * the recent issues and a details snapshot. Without a body, only row 6's loading flag is cleared;
 * every step uses the selected workspace and project through `!!`, so both must be set first.
 */
package com.lantavex.viewmodels

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.lantavex.models.database.OfflineCategoryGroup
import com.lantavex.models.database.OfflineIssue
import com.lantavex.models.database.OfflineIssueDetails
import com.lantavex.models.database.OfflineIssueRecent
import com.lantavex.models.database.OfflineProject
import com.lantavex.models.responses.issues.Issue
import com.lantavex.util.DateUtils
import com.lantavex.util.ImageUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

class SyncIssuesResponseHandler(private val model: FragmentSharedViewModel) : (Response<Issue>?) -> Unit {
    override fun invoke(response: retrofit2.Response<Issue>?) {
        response
            ?.body()
            ?.let {
                model.viewModelScope.launch(Dispatchers.IO) {
                    // Old data for the project is cleared before the fresh copy is written, so no
                    // stale rows remain.
                    ImageUtils.deleteFolder(model.selectedWorkspaceItem!!.name!!, model.selectedProjectItem!!.id!!)
                    model.appDatabase.issueDetailsDao().deleteAll(model.selectedProjectItem!!.id!!)
                    model.appDatabase.issueDao().deleteAll(model.selectedProjectItem!!.id!!)
                    model.appDatabase.issueDao().deleteAllRecent(model.selectedProjectItem!!.id!!)
                    model.appDatabase.categoryGroupsDao().deleteAll(model.selectedProjectItem!!.id!!)
                    model.appDatabase.workspaceDao().insertAll(model.selectedWorkspaceItem!!)
                    model.appDatabase.projectDao().insertAll(OfflineProject(model.selectedProjectItem!!.id!!, model.selectedWorkspaceItem!!.name!!, model.selectedProjectItem!!.name!!, model.selectedProjectItem!!))
                    // Each category-group result is written in its own new coroutine that nothing
                    // here waits for, so those inserts can finish after the rest of this block,
                    // even after row 6 is marked as done.
                    model.categories.forEach { category ->
                        model.getCategoryGroups(model.getHeader("issue_groups"), category.id!!) {
                            it.body()?.let { list ->
                                model.viewModelScope.launch(Dispatchers.IO) {
                                    val offlineCategoryGroup = OfflineCategoryGroup(category.id, model.selectedProjectItem!!.id!!, list)
                                    model.appDatabase.categoryGroupsDao().insertAll(offlineCategoryGroup)
                                }
                            }
                        }
                    }
                    // The total is set before the loop so progress reads as counts, for example
                    // 1/3, 2/3 and then 3/3 for three issues.
                    model.syncList[6].totalCount = it.size
                    it.forEachIndexed { index, issue ->
                        val hasAssignedUser = (issue.assignedTo?.find { assignedTo -> assignedTo.id == model.user?.id } != null)
                        // Each stored row gets its position in the response as the index, and an
                        // empty list of image URIs.
                        val offlineIssue = OfflineIssue(
                            issue.id!!,
                            index,
                            model.selectedWorkspaceItem!!.name!!,
                            model.selectedProjectItem!!.id!!,
                            issue,
                            DateUtils.isoDateToTimestamp(issue.dueDate ?: ""),
                            (issue.createdBy?.userId == model.user?.id),
                            (issue.status?.isResolved == true),
                            hasAssignedUser,
                            java.util.ArrayList<Uri>()
                        )
                        model.appDatabase.issueDao().insertAll(offlineIssue)
                        model.syncList[6].syncCount = (index + 1)
                    }
                    // The time and loading flag are set in memory first, so the update below saves
                    // them with the final counts.
                    model.syncList[6].lastUpdate = System.currentTimeMillis()
                    model.syncList[6].isLoading = false
                    model.appDatabase.syncDao().update(model.syncList[6])
                    // Recent issues are stored only when the LiveData already holds a value.
                    if (model.recentIssues.value != null) {
                        for (recentIssue in model.recentIssues.value!!) {
                            model.appDatabase.issueDao().insertAllRecent(OfflineIssueRecent(recentIssue.id!!, model.selectedProjectItem!!.id!!, recentIssue))
                        }
                    }

                    // This stores the priorities, statuses, categories, groups and field types as
                    // they are when this line runs.
                    model.appDatabase.issueDetailsDao().insertAll(OfflineIssueDetails(model.selectedProjectItem!!.id!!, model.priorities, model.statuses, model.categories, model.groupList, model.fieldTypeLists))
                }
            } ?: run { model.syncList[6].isLoading = false }
    }
}
