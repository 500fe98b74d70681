/*
 * Replaces the cached locations of the selected project with a list from the server and reports
 * progress through sync entry 5. The class is itself a function that takes a possibly null
 * Retrofit response. When there is a body, it starts an IO coroutine on the view model's scope.
 * That coroutine deletes the project's rows and inserts one row per location, then stamps
 * lastUpdate, clears isLoading and saves the entry through the sync DAO.
 */
package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.database.OfflineLocation
import com.lantavex.models.responses.issues.Location
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

internal class SyncLocationsCallback(private val viewModel: FragmentSharedViewModel) :
    (Response<List<Location>>?) -> Unit {

    override fun invoke(response: Response<List<Location>>?) {
        // A null body leaves the stored locations untouched and only ends entry 5's loading.
        if (response?.body() != null) {
            val locations: List<Location> = response.body()!!
            viewModel.viewModelScope.launch(Dispatchers.IO) {
                viewModel.appDatabase.locationDao().deleteAll(viewModel.selectedProjectItem!!.id!!)
                viewModel.syncList[5].totalCount = locations.size
                for (i in locations.indices) {
                    val offlineLocation = OfflineLocation(
                        locations[i].id,
                        viewModel.selectedProjectItem!!.id!!,
                        locations[i]
                    )
                    viewModel.appDatabase.locationDao().insertAll(offlineLocation)
                    // Counts the rows inserted so far, so after the third insert syncCount reads 3
                    // out of totalCount.
                    viewModel.syncList[5].syncCount = i + 1
                }
                viewModel.syncList[5].lastUpdate = System.currentTimeMillis()
                viewModel.syncList[5].isLoading = false
                viewModel.appDatabase.syncDao().update(viewModel.syncList[5])
            }
        } else viewModel.syncList[5].isLoading = false
    }

}
