package com.lantavex.models.responses.types

/**
 * The numeric fields, IsMajor and Specifications are non-null and must always be set. Assets may
 * be null.
 */
data class TypeItem(
    val Assets: List<Any>?,
    val AssetsCount: Int?,
    val Description: String?,
    val ExpectedLife: Double,
    val Id: String?,
    val IsMajor: Boolean,
    val ModelNumber: String?,
    val Name: String?,
    val ReplacementCost: Double,
    val Specifications: List<Any>,
    val WarrantyDurationLabor: Double,
    val WarrantyDurationParts: Double
)
