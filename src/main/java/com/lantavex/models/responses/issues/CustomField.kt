package com.lantavex.models.responses.issues

import com.lantavex.models.responses.issuegroup.FieldInfo

/**
 * Value is mutable and typed Any?, so readers must cast it themselves.
 */
data class CustomField(
    var Value:Any?,
    val CustomFieldDefinition: FieldInfo
)
