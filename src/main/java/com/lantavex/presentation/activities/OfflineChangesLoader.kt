package com.lantavex.presentation.activities

import com.lantavex.models.database.OfflineChange
import kotlin.jvm.internal.Ref

/** Loads the stored offline changes of the selected project into [offlineChangeList]. */
internal fun MainActivity.loadOfflineChanges(offlineChangeList: Ref.ObjectRef<List<OfflineChange>?>) {
    // Needs a selected project with a non-null id, or !! throws.
    offlineChangeList.element = viewModel.appDatabase.changeDao().getProjectChanges(viewModel.selectedProjectItem!!.id!!)
}
