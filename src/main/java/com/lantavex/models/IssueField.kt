/*
 * Gson model of one issue field, with its type, group, order, and required, hidden, system and
 * read-only flags.
 */
package com.lantavex.models

import com.google.gson.annotations.SerializedName

data class IssueField(
    @SerializedName("Id") val id: String,
    val name: String,
    val fieldType: String,
    val dataType: Int,
    val isGroup: Boolean,
    val groupOrder: Int,
    val order: Int,
    val isRequired: Boolean,
    val isHidden: Boolean,
    val isSystem: Boolean,
    val isReadonly: Boolean,
    val maxLength:Int = 0
)
