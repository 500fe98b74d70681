/*
 * Mutable sync progress for one named item, which starts checked and not loading.
 */
package com.lantavex.models

data class SyncModel (
    val name: String,
    var lastUpdate: Long = 0,
    var totalCount: Int = 0,
    var syncCount: Int = 0,
    var isLoading: Boolean = false,
    var isChecked: Boolean = true
)
