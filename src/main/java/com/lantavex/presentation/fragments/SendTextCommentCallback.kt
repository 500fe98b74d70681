package com.lantavex.presentation.fragments

import android.widget.EditText
import com.lantavex.R
import com.lantavex.util.showProgressDialog
import retrofit2.Response

internal class SendTextCommentCallback(
    private val fragment: IssueProfileNewFragment,
) : (Response<Unit>?) -> Unit {
    override fun invoke(it: Response<Unit>?) {
        with(fragment) {
            // This logs "null" when there is no error body.
            println(it?.errorBody()?.string().toString())
            view?.findViewById<EditText>(R.id.chat_input)?.setText("")
            // On success the dialog closes only after the comments are reloaded. On failure it
            // closes immediately. Either only while the fragment is still attached.
            if (it?.isSuccessful == true) {
                viewModel.getIssueComments(viewModel.getHeader("comments"), issue?.id!!) {
                    viewModel.comments.value = it.body() ?: mutableListOf()
                    if (isAdded) requireActivity().showProgressDialog(false)
                }
            } else {
                if (isAdded) requireActivity().showProgressDialog(false)
            }
        }
    }
}
