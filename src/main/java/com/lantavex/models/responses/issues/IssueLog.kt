/*
 * Pairs a nullable modifying User with a nullable, unparsed ModifiedOn date string.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName
import com.lantavex.models.User

data class IssueLog(
    @SerializedName("ModifiedBy") val modifiedBy: User?,
    @SerializedName("ModifiedOn") val modifiedOn: String?
)
