/*
 * Wraps one string, read by Gson from the JSON key Value.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

data class NewIssue(
    @SerializedName("Value") val value: String
)
