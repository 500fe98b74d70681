/*
 * Loads the first page of assets into the view model's component list and then opens the component
 * dialog for the given row. Paging is reset to page 0 and the list is cleared before the request.
 * The progress dialog is turned on on the main dispatcher and turned off in the response callback.
 */
package com.lantavex.presentation.fragments

import com.lantavex.models.responses.asset.Asset
import com.lantavex.util.showProgressDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response

internal class SetComponentAction(
    private val fragment: IssueProfileNewFragment,
    private val position: Int
) {
    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            fragment.requireActivity().showProgressDialog(true)
        }
        // Starting from page 0 with an emptied list means the dialog shows only this first page.
        // If components.value is null, nothing is cleared here and the later addAll is skipped as
        // well.
        fragment.viewModel.componentPage = 0
        fragment.viewModel.components.value?.clear()
        fragment.viewModel.getAssets(
            fragment.viewModel.getHeader(
                "assets",
                fragment.viewModel.componentPage,
                ""
            )
        ) { it: Response<List<Asset>>? ->
            val data = it?.body()
            // The progress dialog closes whether or not a page came.
            fragment.requireActivity().showProgressDialog(false)
            // A null response or body leaves componentPage at 0 and opens no dialog.
            if (data != null) {
                fragment.viewModel.components.value?.addAll(data)
                // After one page, componentPage is 1 and names the page after the one just loaded.
                fragment.viewModel.componentPage += 1
                fragment.showComponentDialog(position)
            }
        }
    }
}
