package com.lantavex.models

/**
 * One issues filter: id selects the filter, name is the label shown for it.
 */
data class IssuesSlider(
    val id: Int,
    val name: String
)
