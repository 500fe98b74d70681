/*
 * Gson-mapped sender holding a user id and a name, both declared non-null.
 */
package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

data class Sender(
    @SerializedName("UserId") val userId:String,
    @SerializedName("Name") val name:String
)
