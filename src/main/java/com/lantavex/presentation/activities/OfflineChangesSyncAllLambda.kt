/*
 * Callback that marks the view model as loading, then passes every loaded offline change to the
 * sync manager.
 */
package com.lantavex.presentation.activities

import com.lantavex.models.database.OfflineChange
import com.lantavex.util.SyncManager
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class OfflineChangesSyncAllLambda(
    private val activity: MainActivity,
    private val syncManager: SyncManager,
    private val offlineChangeList: Ref.ObjectRef<List<OfflineChange>?>
) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // postValue queues the update for the main thread, so this can be called from any thread.
        activity.viewModel.isLoading.postValue(true)
        // A list that was never loaded is synced as empty instead of throwing.
        syncManager.syncAllChanges(offlineChangeList.element ?: listOf())
    }
}
