/*
 * Shows the assigned-to dialog for a position, fetching the user list into the view model first
 * when it is empty; later calls reuse that list.
 */
package com.lantavex.presentation.fragments

import com.lantavex.util.showProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetAssignedToAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int,
) {
    suspend operator fun invoke() = with(fragment) {
        if (viewModel.users.isNotEmpty()) {
            showAssignedToDialog(position)
        } else {
            // Switches to the main thread to show the progress dialog.
            withContext(Dispatchers.Main) {
                requireActivity().showProgressDialog(true)
            }
            viewModel.getUsers(viewModel.getHeader("users")) {
                // With no body the list stays empty, so the next call fetches again.
                it.body()?.let {
                    viewModel.users.clear()
                    viewModel.users.addAll(it)
                    requireActivity().showProgressDialog(false)
                    showAssignedToDialog(position)
                }
                requireActivity().showProgressDialog(false)
            }
        }
    }
}
