package com.lantavex.presentation.fragments

/**
 * Refresh images adapter for offline mode
 */
suspend fun refreshOfflineImages(fragment: IssueProfileNewFragment) {
    // checkOfflineData calls this on the main dispatcher.
    fragment.refreshAdapterImages()
}
