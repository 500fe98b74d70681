/*
 * Pairs a Location with its locationId and owning projectId as separate fields.
 */
package com.lantavex.models.database

import com.lantavex.models.responses.issues.Location

data class OfflineLocation(
    val locationId: String,
    val projectId: String,
    val location: Location
)
