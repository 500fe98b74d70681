package com.lantavex.presentation.fragments

import android.widget.Toast
import com.lantavex.R
import com.lantavex.util.back
import com.lantavex.util.showProgressDialog
import com.google.gson.JsonObject
import retrofit2.Response

/**
 * Uploads the issue; once it is saved, stores it as the offline copy, asks for the issue list
 * to refresh and leaves the screen.
 */
internal class SaveIssueAction(
    private val fragment: IssueProfileNewFragment,
    private val headerMap: MutableMap<String, String>,
    private val issueObject: JsonObject,
) {
    operator fun invoke() = with(fragment) {
        // An issue with no id yet is uploaded under tempId, and the same tempId is passed to
        // updateOfflineIssue below.
        val id = issue?.id ?: tempId
        viewModel.putIssue(headerMap, id, issueObject, issue?.name!!, viewModel.newOfflineImages) { it: Response<Unit>? ->
            println("Save is Successful: " + it?.isSuccessful)
            // Only a saved issue updates the offline copy and leaves; a refused or unanswered one
            // stays on screen with a message, to be saved again.
            if (it?.isSuccessful == true) {
                viewModel.updateOfflineIssue(issue!!, tempId)
                viewModel.refreshIssueList = true
                requireActivity().back()
            } else {
                Toast.makeText(requireContext(), getString(R.string.error_server_message), Toast.LENGTH_LONG).show()
            }
            requireActivity().showProgressDialog(false)
        }
    }
}
