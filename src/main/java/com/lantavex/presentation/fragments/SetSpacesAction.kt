package com.lantavex.presentation.fragments

import android.view.View
import com.lantavex.util.showProgressDialog
import com.lantavex.viewmodels.FragmentSharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetSpacesAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int,
    private val view: View
) {
    suspend operator fun invoke() {
        // Cached spaces are reused, and the request runs only when the cache is empty.
        if ((fragment.viewModel as FragmentSharedViewModel).spaces.isNotEmpty()) {
            fragment.showSpacesPopup(position, view)
        } else {
            // Switches to the main thread because this suspend call may run elsewhere.
            withContext(Dispatchers.Main) {
                fragment.requireActivity().showProgressDialog(true)
            }
            (fragment.viewModel as FragmentSharedViewModel).getSpaces(
                (fragment.viewModel as FragmentSharedViewModel).getHeader(
                    "spaces"
                )
            ) { responses ->
                responses.body()?.let {
                    (fragment.viewModel as FragmentSharedViewModel).spaces.clear()
                    (fragment.viewModel as FragmentSharedViewModel).spaces.addAll(it)
                    fragment.showSpacesPopup(
                        position, view
                    )
                }
                // The dialog is hidden even when the body is null, though the popup is not shown
                // then.
                fragment.requireActivity().showProgressDialog(false)
            }
        }
    }
}
