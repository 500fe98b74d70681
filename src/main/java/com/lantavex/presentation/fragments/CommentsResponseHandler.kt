package com.lantavex.presentation.fragments

import com.lantavex.models.responses.issues.Comment
import retrofit2.Response

class CommentsResponseHandler(
    private val fragment: IssueProfileNewFragment
) : (Response<List<Comment>>?) -> Unit {
    override fun invoke(response: Response<List<Comment>>?) {
        // A missing body clears the comments instead of keeping the old list; no answer keeps it.
        if (response == null) return
        fragment.viewModel.comments.value = response.body() ?: ArrayList()
    }
}
