/*
 * The view model steps run on whatever dispatcher the caller uses, and only the screen change
 * switches to Main.
 */
package com.lantavex.presentation.activities

import com.lantavex.models.responses.issues.IssueItem
import com.lantavex.presentation.fragments.IssueProfileNewFragment
import com.lantavex.util.changeView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Starts a new, empty issue and opens the issue profile screen. */
internal suspend fun MainActivity.openIssueProfileFlow() {
    // The old selection is cleared before the blank IssueItem replaces it.
    viewModel.resetSelectedIssue()
    viewModel.selectedIssue = IssueItem()
    viewModel.checkInternetAccess()
    withContext(Dispatchers.Main) {
        // The fragment's qualified name is its tag, the same value other code compares with
        // activeFragment.
        changeView(this@openIssueProfileFlow, IssueProfileNewFragment::class, IssueProfileNewFragment::class.qualifiedName)
    }
}
