/*
 * While offline, reloads the stored issue's images into the view model, keyed by server id or else
 * the temporary id, and redraws them on the main thread.
 */
package com.lantavex.presentation.fragments

import com.lantavex.models.database.OfflineIssue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Check offline data for the issue
 */
suspend fun checkOfflineData(fragment: IssueProfileNewFragment) {
    if (fragment.isOffline) {
        val issue: OfflineIssue? = fragment.viewModel.appDatabase.issueDao()
            .getIssue(fragment.issue?.id ?: fragment.tempId)

        issue?.let {
            fragment.viewModel.offlineImages.clear()
            fragment.viewModel.offlineImages.addAll(issue.offlineImages)
            println("Offline data checked: ${issue.offlineImages.size}")
        }

        // Runs even when no stored issue was found, so images already held are still redrawn.
        if (fragment.viewModel.offlineImages.isNotEmpty()) {
            withContext(Dispatchers.Main) {
                refreshOfflineImages(fragment)
            }
        }
    }
}
