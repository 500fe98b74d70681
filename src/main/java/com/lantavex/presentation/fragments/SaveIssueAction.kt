package com.lantavex.presentation.fragments

import com.lantavex.util.back
import com.lantavex.util.showProgressDialog
import com.google.gson.JsonObject

/**
 * Uploads the issue, then stores it as the offline copy, asks for the issue list to refresh
 * and leaves the screen.
 */
internal class SaveIssueAction(
    private val fragment: IssueProfileNewFragment,
    private val map: MutableMap<String, String>,
    private val issueObject: JsonObject,
) {
    operator fun invoke() = with(fragment) {
        // An issue with no id yet is uploaded under tempId, and the same tempId is passed to
        // updateOfflineIssue below.
        val id = issue?.id ?: tempId
        viewModel.putIssue(map, id, issueObject, issue?.name!!, viewModel.newOfflineImages) {
            println("Save is Successful: " + it.isSuccessful)
            // This runs whether or not the upload succeeded; the result is only logged.
            viewModel.updateOfflineIssue(issue!!, tempId)
            viewModel.refreshIssueList = true
            requireActivity().back()
            requireActivity().showProgressDialog(false)
        }
    }
}
