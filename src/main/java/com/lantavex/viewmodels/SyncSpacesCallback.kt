/*
 * Refreshes the cached spaces of the selected workspace from a list sent by the server, with rows
 * keyed by workspace name. Progress is reported through sync entry 2. Given a possibly null
 * Retrofit response, it clears the old rows and inserts each space inside an IO coroutine. It then
 * saves the entry with a timestamp.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.database.OfflineSpace
import com.lantavex.models.responses.issues.Space
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class SyncSpacesCallback(private val viewModel: FragmentSharedViewModel) :
    (Response<List<Space>>?) -> Unit {

    override fun invoke(response: Response<List<Space>>?) {
        // Without a body only isLoading is cleared, and the entry is neither timestamped nor saved
        // to the sync DAO.
        if (response?.body() != null) {
            val spaces = response.body()!!
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.appDatabase.spaceDao().deleteAll(viewModel.selectedWorkspaceItem!!.name!!)
                viewModel.syncList[2].totalCount = spaces.size
                for (i in spaces.indices) {
                    viewModel.appDatabase.spaceDao().insertAll(
                        OfflineSpace(
                            spaces[i].id!!, viewModel.selectedWorkspaceItem!!.name!!,
                            spaces[i]
                        )
                    )
                    viewModel.syncList[2].syncCount = i + 1
                }
                viewModel.syncList[2].lastUpdate = System.currentTimeMillis()
                viewModel.syncList[2].isLoading = false
                viewModel.appDatabase.syncDao().update(viewModel.syncList[2])
            }
        } else viewModel.syncList[2].isLoading = false
    }

}
