package com.lantavex.presentation.activities

import com.lantavex.dialogs.OfflineChangesDialog
import com.lantavex.models.database.OfflineChange
import com.lantavex.presentation.fragments.IssuesFragment
import com.lantavex.util.SyncManager
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class OfflineChangeDeleteLambda(
    private val activity: MainActivity,
    private val syncManager: SyncManager,
    private val offlineChangeList: Ref.ObjectRef<List<OfflineChange>?>,
    private val offlineChangesDialog: OfflineChangesDialog
) : Lambda<Unit>(1), (Int) -> Unit {
    /**
     * Deletes the stored change and its offline issue at the same index before removing it from the
     * list and the dialog row, then reloads a shown issues list.
     */
    override fun invoke(index: Int) {
        val offlineChange = offlineChangeList.element!![index]
        offlineChangeList.element = offlineChangeList.element!! - offlineChange
        syncManager.deleteOfflineChange(offlineChange)
        syncManager.deleteOfflineIssue(offlineChange)
        offlineChangesDialog.removeItem(index)
        if (activity.activeFragment?.tag == IssuesFragment::class.qualifiedName) {
            activity.activeFragment?.refreshData()
        }
    }
}
