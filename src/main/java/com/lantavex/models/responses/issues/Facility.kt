package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName

/**
 * name is nullable but has no default, so callers must pass null explicitly.
 */
data class Facility(
    @SerializedName("Name") val name: String?
)
