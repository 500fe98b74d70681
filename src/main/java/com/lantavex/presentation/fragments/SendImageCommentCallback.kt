package com.lantavex.presentation.fragments

import android.widget.EditText
import com.lantavex.R
import com.lantavex.util.ImageUtils
import com.lantavex.util.back
import com.lantavex.util.showProgressDialog
import retrofit2.Response

internal class SendImageCommentCallback(
    private val fragment: IssueProfileNewFragment,
    private val fileName: String,
) : (Response<Unit>?) -> Unit {
    override fun invoke(it: Response<Unit>?) {
        with(fragment) {
            // A sent image is no longer pending; one that failed stays, to be sent again.
            if (it?.isSuccessful == true) {
                viewModel.offlineImages.removeAll { uri -> uri.lastPathSegment == fileName }
                viewModel.newOfflineImages.removeAll { uri -> uri.lastPathSegment == fileName }
            }
            sendImagesAdapter.notifyDataSetChanged()
            // The image adapter is refreshed only while the fragment is still attached.
            if (isAdded) {
                newIssueImageAdapter?.notifyDataSetChanged()
            }
            view?.findViewById<EditText>(R.id.chat_input)?.setText("")
            // On success the progress dialog stays up until the reloaded comments arrive. On
            // failure it closes at once.
            if (it?.isSuccessful == true) {
                viewModel.getIssueComments(viewModel.getHeader("comments"), issue?.id!!) {
                    viewModel.comments.value = it.body() ?: mutableListOf()
                    if (isAdded) {
                        requireActivity().showProgressDialog(false)
                    }
                }
            } else {
                if (isAdded) {
                    requireActivity().showProgressDialog(false)
                }
                return
            }
            // The sent image is no longer needed locally.
            println(
                "Image deleted: " + ImageUtils.deleteImageFromInternalStorage(
                    fileName,
                    viewModel.selectedWorkspaceItem!!.name!!,
                    viewModel.selectedProjectItem!!.id!!
                )
            )
            // When a new issue is being created, sending the last image also leaves the screen,
            // but only if the fragment is still attached.
            if (isCreatingNewIssue && viewModel.offlineImages.isEmpty()) if (isAdded) requireActivity().back()
        }
    }
}
