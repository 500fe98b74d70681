package com.lantavex.models.responses.types

import com.google.gson.annotations.SerializedName

/**
 * The numeric fields, isMajor and specifications are non-null and must always be set. assets may
 * be null.
 */
data class TypeItem(
    @SerializedName("Assets") val assets: List<Any>?,
    @SerializedName("AssetsCount") val assetsCount: Int?,
    @SerializedName("Description") val description: String?,
    @SerializedName("ExpectedLife") val expectedLife: Double,
    @SerializedName("Id") val id: String?,
    @SerializedName("IsMajor") val isMajor: Boolean,
    @SerializedName("ModelNumber") val modelNumber: String?,
    @SerializedName("Name") val name: String?,
    @SerializedName("ReplacementCost") val replacementCost: Double,
    @SerializedName("Specifications") val specifications: List<Any>,
    @SerializedName("WarrantyDurationLabor") val warrantyDurationLabor: Double,
    @SerializedName("WarrantyDurationParts") val warrantyDurationParts: Double
)
