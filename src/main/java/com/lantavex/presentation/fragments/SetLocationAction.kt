/*
 * Shows the locations popup for a row, anchored at the given view. The view model's locations list
 * serves as a cache. When the list is empty, the locations are fetched once, the cache is filled,
 * and the popup opens from the callback.
 */
package com.lantavex.presentation.fragments

import android.view.View
import com.lantavex.util.showProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SetLocationAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int,
    private val view: View
) {
    suspend operator fun invoke() {
        // Only an empty list starts a fetch, so a fetch that returned no items is tried again on
        // the next call.
        if (fragment.viewModel.locations.isNotEmpty()) {
            fragment.showLocationsPopup(position, view)
        } else {
            withContext(Dispatchers.Main) {
                fragment.requireActivity().showProgressDialog(true)
            }
            fragment.viewModel.getLocations(
                fragment.viewModel.getHeader(
                    "locations"
                )
            ) { responses ->
                responses.body()?.let {
                    // Clearing first leaves the cache holding exactly this response.
                    fragment.viewModel.locations.clear()
                    fragment.viewModel.locations.addAll(it)
                    fragment.showLocationsPopup(
                        position, view
                    )
                }
                // This runs whether or not a body came, so a failed fetch still closes the dialog
                // but shows no popup.
                fragment.requireActivity().showProgressDialog(false)
            }
        }
    }
}
