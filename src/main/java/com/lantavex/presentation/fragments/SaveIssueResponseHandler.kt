/*
 * Handles the answer to saving an issue. On success it updates the stored offline issue and flags
 * the issue list for reload, then leaves the screen, or, when online with offline images pending,
 * stores the returned id and calls sendComment. On failure it hides the progress dialog and toasts
 * a missing-parameter message or a fixed fallback.
 */
package com.lantavex.presentation.fragments

import android.widget.Toast
import com.lantavex.models.responses.issues.NewIssue
import com.lantavex.util.back
import com.lantavex.util.showProgressDialog
import retrofit2.Response

class SaveIssueResponseHandler(
    private val fragment: IssueProfileNewFragment
) : (Response<NewIssue>) -> Unit {
    override fun invoke(response: Response<NewIssue>) {
        if (response.isSuccessful) {
            println("Save is Successful")

            fragment.viewModel.updateOfflineIssue(fragment.issue!!, fragment.tempId)
            fragment.viewModel.refreshIssueList = true

            if (fragment.isOffline || fragment.viewModel.offlineImages.isEmpty()) {
                fragment.requireActivity().back()
                fragment.requireActivity().showProgressDialog(false)
            } else {
                if (fragment.issue != null) {
                    fragment.issue!!.id = response.body()!!.value
                }
                fragment.sendComment()
            }
        } else {
            fragment.requireActivity().showProgressDialog(false)

            val errorBody = response.errorBody()?.string() ?: ""
            var paramName = ""

            if (errorBody.isNotEmpty() && errorBody.contains("Parameter name: ")) {
                // The kept text starts at the marker itself and drops the body's last two
                // characters, so the toast shows the marker phrase followed by the name.
                paramName = errorBody.substring(errorBody.indexOf("Parameter name: "), errorBody.length - 2)
                paramName += " is missing."
            }

            Toast.makeText(fragment.requireContext(), paramName.ifEmpty { "Error: not_found" }, Toast.LENGTH_LONG).show()
        }
    }
}
