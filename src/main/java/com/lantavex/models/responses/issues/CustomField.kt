package com.lantavex.models.responses.issues

import com.google.gson.annotations.SerializedName
import com.lantavex.models.responses.issuegroup.FieldInfo

/**
 * value is mutable and typed Any?, so readers must cast it themselves.
 */
data class CustomField(
    @SerializedName("Value") var value:Any?,
    @SerializedName("CustomFieldDefinition") val customFieldDefinition: FieldInfo
)
