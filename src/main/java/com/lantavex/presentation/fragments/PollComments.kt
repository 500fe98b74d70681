/*
 * Every 15 seconds, while the fragment is attached and online, requests the issue's comments if
 * the fragment is in the foreground; a new issue is never polled.
 */
package com.lantavex.presentation.fragments

import kotlinx.coroutines.delay

/**
 * Poll comments for the issue
 */
suspend fun pollComments(fragment: IssueProfileNewFragment) {
    if (fragment.isCreatingNewIssue) {
        return
    }

    while (fragment.isAdded && !fragment.isOffline) {
        if (fragment.isForeground) {
            fragment.viewModel.getIssueComments(
                fragment.viewModel.getHeader("comments"),
                fragment.issue?.id!!,
                CommentsResponseHandler(fragment)
            )
        }
        delay(15_000)
    }
}
