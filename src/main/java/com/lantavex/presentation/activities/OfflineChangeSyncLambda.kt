package com.lantavex.presentation.activities

import com.lantavex.dialogs.OfflineChangesDialog
import com.lantavex.models.database.OfflineChange
import com.lantavex.util.SyncManager
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class OfflineChangeSyncLambda(
    private val syncManager: SyncManager,
    private val offlineChangeList: Ref.ObjectRef<List<OfflineChange>?>,
    private val offlineChangesDialog: OfflineChangesDialog
) : Lambda<Unit>(1), (Int) -> Unit {
    /**
     * The list must be loaded, and index must be valid for both the list and the dialog, or this
     * throws. The change leaves the list as its row leaves the dialog, so both keep the same order.
     */
    override fun invoke(index: Int) {
        val offlineChange = offlineChangeList.element!![index]
        offlineChangeList.element = offlineChangeList.element!! - offlineChange
        syncManager.syncChange(offlineChange)
        offlineChangesDialog.removeItem(index)
    }
}
