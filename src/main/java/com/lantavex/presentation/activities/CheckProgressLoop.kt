package com.lantavex.presentation.activities

import com.lantavex.presentation.fragments.IssuesFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/** Polls until no sync item is loading, refreshing the sync dialog meanwhile, then reloads a shown issues list. */
internal suspend fun MainActivity.checkProgressLoop() {
    // Checks every 300 ms and returns at once if nothing is loading.
    while (viewModel.syncList.any { it.isLoading }) {
        delay(300)
        if (syncDialog.isShowing) {
            // The dialog has to be refreshed on the main thread.
            withContext(Dispatchers.Main) {
                syncDialog.refreshProgress()
            }
        }
    }
    if (activeFragment?.tag == IssuesFragment::class.qualifiedName) {
        activeFragment?.refreshData()
    }
}
