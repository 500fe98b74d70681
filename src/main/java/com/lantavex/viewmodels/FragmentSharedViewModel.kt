package com.lantavex.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lantavex.models.SyncModel
import com.lantavex.models.database.OfflineComponent
import com.lantavex.models.responses.asset.Asset
import com.lantavex.models.responses.workspaces.WorkSpaceItem
import com.lantavex.util.notifyObserver
import kotlinx.coroutines.launch

class FragmentSharedViewModel() : ViewModel() {

    fun getProjectsList() {
        viewModelScope.launch {
            // Only the first page shows loading and checks internet access; later pages append
            // without either.
            if (projectsPage == 0) {
                isLoading.postValue(true)
                checkInternetAccess()
            }
            getProjects(getHeader("projects", projectsPage, "")) { response ->
                if (response.isSuccessful && response.body() != null) {
                    // The page number advances only on success, so a failed page is requested
                    // again on the next call.
                    projectsPage++
                    (projects.value!! as ArrayList).addAll(response.body()!!)
                    notifyObserver(projects)

                    isLoading.postValue(false)
                    // Only a page of 50 or more items clears projectsLoading; a shorter page
                    // leaves it unchanged.
                    if (response.body()!!.size >= 50) projectsLoading = false
                } else {
                    hasErrorCode.postValue(response.code())
                    isLoading.postValue(false)
                }
            }
        }
    }

    fun getRecentIssuesList() {
        viewModelScope.launch {
            getRecentIssues(getHeader("issues", 0, "All")) { response ->
                if (response.isSuccessful && response.body() != null) {
                    recentIssues.postValue(ArrayList(response.body()!!))
                    // An empty result is reported with error code 1
                    if (response.body()!!.isEmpty()) hasErrorCode.postValue(1)
                } else hasErrorCode.postValue(response.code())
            }
        }
    }

    private fun getStatusList() {
        viewModelScope.launch {
            getStatuses(getHeader("statuses")) { response ->
                statuses.clear()
                // A failed response still clears statuses, leaving it empty.
                statuses.addAll(response.body() ?: arrayListOf())
            }
        }
    }

    fun getWorkspaceList() {
        viewModelScope.launch {

            isLoading.postValue(true)
            checkInternetAccess()

            getWorkSpaces(mutableMapOf("sort" to "{\"Name\" : \"ascending\", \"Id\":\"ascending\"}")) { response ->
                if (response.isSuccessful && response.body() != null) {
                    viewModelScope.launch {
                        val addLetterAsHeader = addLettersToList(sortListAlphabetically(response.body()!! as ArrayList<WorkSpaceItem>))
                        workSpaces.postValue(addLetterAsHeader)
                        isLoading.postValue(false)
                    }
                } else {
                    hasErrorCode.postValue(response.code())
                    isLoading.postValue(false)
                }
            }
        }
    }

    var syncList: ArrayList<SyncModel> = arrayListOf()

    // Sorts by name, treating a missing name as empty
    fun sortListAlphabetically(list: ArrayList<WorkSpaceItem>): ArrayList<WorkSpaceItem> {
        // compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        list.sortWith(Comparator { o1, o2 -> (o1.name ?: "").compareTo(o2.name ?: "") })
        return list
    }


    inner class SyncComponentsLambda(private val list: List<Asset>) {
        suspend operator fun invoke() {
            // Rows for this workspace are removed first, so an empty list leaves none stored.
            appDatabase.componentDao().deleteAll(selectedWorkspaceItem!!.name!!)
            syncList[1].setTotalCount(list.size)
            for (x in list.indices) {
                appDatabase.componentDao().insertAll(
                    OfflineComponent(
                        name = selectedWorkspaceItem!!.name!!,
                        component = list[x]
                    )
                )
                syncList[1].setSyncCount(x + 1)
            }
            // Runs only after every insert succeeds; a failure partway skips the timestamp, the
            // loading flag and saving the sync entry.
            syncList[1].setLastUpdate(System.currentTimeMillis())
            syncList[1].setLoading(false)
            appDatabase.syncDao().update(syncList[1])
        }

    }

}
