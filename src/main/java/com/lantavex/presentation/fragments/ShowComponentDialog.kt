/*
 * Opens a component picker preselected with the issue's current asset; picking one replaces that
 * asset and redraws only the row at position.
 */
package com.lantavex.presentation.fragments

import com.lantavex.dialogs.SelectComponentDialog

suspend fun IssueProfileNewFragment.showComponentDialogBody(position: Int) {
    val dialog = SelectComponentDialog(requireContext(), getViewModel())
    dialog.setOnComponentSelected {
        issue?.asset = it
        adapter.notifyItemChanged(position)
    }
    dialog.show(issue?.asset)
}
