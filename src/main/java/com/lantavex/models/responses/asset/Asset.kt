package com.lantavex.models.responses.asset

import com.google.gson.annotations.SerializedName
import com.lantavex.models.responses.types.TypeItem

/**
 * Data class representing an asset.
 *
 * @property id Asset ID
 * @property name Asset name
 * @property description Asset description
 * @property type Asset type information, can be null
 *
 * @see TypeItem
 */
data class Asset(
    @SerializedName("Id") val id: String,
    @SerializedName("Name") val name: String,
    @SerializedName("Description") val description: String,
    @SerializedName("Type") val type: TypeItem?
)
