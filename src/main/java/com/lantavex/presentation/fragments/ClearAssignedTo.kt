/*
 * Sends a partial update whose AssignedTo is an empty array, and only once that request answers
 * does ClearAssignedToResponseHandler save the full issue with the given headers and body.
 */
package com.lantavex.presentation.fragments

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * Clear AssignedTo for the issue, then save it
 */
suspend fun clearAssignedTo(fragment: IssueProfileNewFragment, headerMap: MutableMap<String, String>, issueObject: JsonObject) {
    val clearAssignedTo = JsonObject().apply { add("AssignedTo", JsonArray()) }

    fragment.viewModel.putIssue(
        fragment.viewModel.getHeader("clearAssignedTo"),
        fragment.issue?.id ?: fragment.tempId,
        clearAssignedTo,
        "${fragment.issue?.name!!} - clear AssignedTo",
        ArrayList(),
        ClearAssignedToResponseHandler(fragment, headerMap, issueObject)
    )
}
