/*
 * Caches locations per project and returns them as Location objects.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineLocation
import com.lantavex.models.responses.issues.Location

@Dao
interface LocationDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineLocation: OfflineLocation)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineLocation: OfflineLocation)

    @Delete
    fun delete(offlineLocation: OfflineLocation)

    /**
     * Returns an empty list when the project has no stored locations.
     */
    @Query("SELECT * FROM offline_location WHERE projectId = :projectId")
    fun getLocations(projectId: String): List<Location>

    @Query("DELETE FROM offline_location WHERE projectId = :projectId")
    fun deleteAll(projectId: String)
}
