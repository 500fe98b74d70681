/*
 * Opens the spaces popup for a row, anchored at the given view. The view model's spaces list is
 * reused when it is filled. When it is empty, a fetch refills the list and opens the popup after
 * the response.
 */
package com.lantavex.presentation.fragments

import android.view.View
import com.lantavex.util.showProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetSpacesAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int,
    private val view: View
) {
    suspend operator fun invoke() {
        // An empty result from an earlier fetch leaves the list empty, so the next call fetches
        // again.
        if (fragment.viewModel.spaces.isNotEmpty()) {
            fragment.showSpacesPopup(position, view)
        } else {
            withContext(Dispatchers.Main) {
                fragment.requireActivity().showProgressDialog(true)
            }
            fragment.viewModel.getSpaces(
                fragment.viewModel.getHeader(
                    "spaces"
                )
            ) { responses ->
                responses.body()?.let {
                    // Clearing before addAll keeps any earlier entries from being duplicated.
                    fragment.viewModel.spaces.clear()
                    fragment.viewModel.spaces.addAll(it)
                    fragment.showSpacesPopup(
                        position, view
                    )
                }
                // Hidden after the popup is requested, and also when the body is null.
                fragment.requireActivity().showProgressDialog(false)
            }
        }
    }
}
