/*
 * Ties an Asset to a workspace name, with id defaulting to 0.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.asset.Asset

data class OfflineComponent(
    val id: Int = 0,
    val workspaceName : String,
    val asset: Asset
)
