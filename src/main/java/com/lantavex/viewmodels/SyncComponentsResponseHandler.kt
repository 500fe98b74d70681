package com.lantavex.viewmodels

import androidx.lifecycle.viewModelScope
import com.lantavex.models.responses.asset.Asset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * A response without a body (or no response at all) only ends the row's loading. Otherwise
 * syncing runs off the main thread and is cancelled with the view model's scope.
 */
class SyncComponentsResponseHandler(private val model: FragmentSharedViewModel): (Response<List<Asset>>?) -> Unit {
    override fun invoke(it: Response<List<Asset>>?) {
        it?.body()?.let {
            model.viewModelScope.launch(Dispatchers.IO) {
                model.SyncComponentsTask(it)()
            }
        } ?: run { model.syncList[1].isLoading = false }
    }
}
