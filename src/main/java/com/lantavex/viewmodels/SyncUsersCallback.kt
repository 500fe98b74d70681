/*
 * Refreshes the cached users of the selected workspace from a list sent by the server and tracks
 * progress in sync entry 4. A possibly null Retrofit response is handled the same way as in the
 * location and space syncs. An IO coroutine deletes the workspace's users and inserts each one. It
 * then sets the timestamp, stops loading and saves the entry.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.User
import com.lantavex.models.database.OfflineUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class SyncUsersCallback(private val viewModel: FragmentSharedViewModel) :
    (Response<List<User>>?) -> Unit {

    override fun invoke(response: Response<List<User>>?) {
        if (response?.body() != null) {
            val users = response.body()!!
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.appDatabase.userDao().deleteAll(viewModel.selectedWorkspaceItem!!.name!!)
                // An empty list still wipes the workspace's users and records a finished sync with
                // a totalCount of 0.
                viewModel.syncList[4].totalCount = users.size
                for (i in users.indices) {
                    viewModel.appDatabase.userDao().insertAll(
                        OfflineUser(
                            0,
                            viewModel.selectedWorkspaceItem!!.name!!,
                            users[i]
                        )
                    )
                    viewModel.syncList[4].syncCount = i + 1
                }
                viewModel.syncList[4].lastUpdate = System.currentTimeMillis()
                viewModel.syncList[4].isLoading = false
                viewModel.appDatabase.syncDao().update(viewModel.syncList[4])
            }
        } else viewModel.syncList[4].isLoading = false
    }

}
