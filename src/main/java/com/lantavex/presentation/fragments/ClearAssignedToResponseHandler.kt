/*
 * Second step of clearAssignedTo: whatever the outcome of the clearing request, even a failed one,
 * it then saves the issue.
 */
package com.lantavex.presentation.fragments

import com.google.gson.JsonObject
import retrofit2.Response

class ClearAssignedToResponseHandler(
    private val fragment: IssueProfileNewFragment,
    private val headerMap: MutableMap<String, String>,
    private val issueObject: JsonObject
) : (Response<Unit>) -> Unit {
    override fun invoke(response: Response<Unit>) {
        fragment.saveIssue(headerMap, issueObject)
    }
}
