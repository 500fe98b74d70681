/*
 * Posts a new issue with its headers, body, the images not yet uploaded and the temporary id,
 * answering through SaveIssueResponseHandler.
 */
package com.lantavex.presentation.fragments

import com.google.gson.JsonObject

/**
 * Post new issue to the server
 */
suspend fun postNewIssue(fragment: IssueProfileNewFragment, headerMap: MutableMap<String, String>, issueObject: JsonObject) {
    fragment.viewModel.postIssue(
        headerMap,
        issueObject,
        fragment.viewModel.newOfflineImages,
        fragment.tempId,
        SaveIssueResponseHandler(fragment)
    )
}
