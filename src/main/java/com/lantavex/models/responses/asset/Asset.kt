package com.lantavex.models.responses.asset

import com.lantavex.models.responses.types.TypeItem

/**
 * Data class representing an asset.
 *
 * @property Id Asset ID
 * @property Name Asset name
 * @property Description Asset description
 * @property Type Asset type information, can be null
 *
 * @see TypeItem
 */
data class Asset(
    val Id: String,
    val Name: String,
    val Description: String,
    val Type: TypeItem?
)
