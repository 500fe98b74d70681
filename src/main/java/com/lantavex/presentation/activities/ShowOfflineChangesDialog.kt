package com.lantavex.presentation.activities

import androidx.lifecycle.lifecycleScope
import com.lantavex.dialogs.OfflineChangesDialog
import com.lantavex.presentation.fragments.DashboardFragment
import com.lantavex.presentation.fragments.ProjectsFragment
import com.lantavex.presentation.fragments.WorkspaceFragment
import com.lantavex.util.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun MainActivity.showOfflineChangesDialog() {
  lifecycleScope.launch {
    // Fragment tags are compared with qualified class names, so a null tag or an unknown screen
    // falls through and the dialog is shown.
    val currentFragmentKey = activeFragment?.tag

    // The dialog is not shown on the workspace and projects screens
    if (
      (currentFragmentKey == WorkspaceFragment::class.qualifiedName) ||
      (currentFragmentKey == ProjectsFragment::class.qualifiedName)
    ) {
      return@launch
    }

    val syncManager = SyncManager(this@showOfflineChangesDialog, viewModel)
    // Declared as a nullable var because it is assigned inside the withContext block, and the
    // callbacks below read it later.
    var changes: List<OfflineChange>? = null
    // Pending changes and unsynced new objects are gathered off the main thread.
    Dispatchers.IO.let { withContext(it) {
      changes = mutableListOf<OfflineChange>().apply {
        viewModel.getOfflineChanges().forEach { it.value?.let { value -> addAll(value) } }
        viewModel.getUnsyncedNewObjects()?.let { addAll(it) }
      }
    } }
    val offlineChangesDialog = OfflineChangesDialog(this@showOfflineChangesDialog, changes ?: listOf()).apply {
      // The index is a position in changes; getOrNull ignores any index outside the list.
      onSyncClick = { index ->
        changes?.getOrNull(index)?.let { change ->
          syncManager.sync(change.objectLocalId) { completed ->
            if (completed) {
              removeItem(index)
            }
          }
        }
      }

      onDeleteClick = { index ->
        changes?.getOrNull(index)?.objectLocalId?.let {
          viewModel.isLoading().value = true
          lifecycleScope.launch {
            withContext(lifecycleScope.coroutineContext) { viewModel.removeOfflineObjects(it) }
            removeItem(index)
            activeFragment?.tag?.let { tag ->
              if (
                (tag == DashboardFragment::class.qualifiedName) ||
                (tag == WorkspaceFragment::class.qualifiedName) ||
                (tag == ProjectsFragment::class.qualifiedName)
              ) {
                activeFragment?.refreshData()
              }
            }

            viewModel.isLoading().value = false
          }
        }
      }

      onSyncAllClick = {
        syncManager.sync(changes ?: listOf()) { completed ->
          if (completed) {
            activeFragment?.tag?.let { tag ->
              if (
                (tag == DashboardFragment::class.qualifiedName) ||
                (tag == WorkspaceFragment::class.qualifiedName) ||
                (tag == ProjectsFragment::class.qualifiedName)
              ) {
                activeFragment?.refreshData()
              }
            }
          } else {
            viewModel.isLoading().postValue(false)
          }
        }
      }

      listEmpty = {
        activeFragment?.tag?.let {tag ->
          if (
            (tag == DashboardFragment::class.qualifiedName) ||
            (tag == WorkspaceFragment::class.qualifiedName) ||
            (tag == ProjectsFragment::class.qualifiedName)
          ) {
            activeFragment?.refreshData()
          }
        }
      }
      // All callbacks are assigned before the dialog is shown.
      show()
    }

    // A successful sync clears every row, not only the synced ones; the loading flag is posted so
    // this works from any thread.
    syncManager.success = { completed ->
      viewModel.isLoading().postValue(false)
      if (completed) {
        offlineChangesDialog.removeAllItems()
      }
    }

    // Only the dashboard is refreshed when syncing finishes.
    syncManager.completed = { completed ->
      viewModel.isLoading().postValue(false)

      if (completed) {
        activeFragment?.tag?.let { tag ->
          if ((tag == DashboardFragment::class.qualifiedName)) {
            activeFragment?.refreshData()
          }
        }
      }
    }
  }
}
