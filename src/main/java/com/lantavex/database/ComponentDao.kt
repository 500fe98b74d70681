package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineComponent
import com.lantavex.models.responses.asset.Asset

@Dao
interface ComponentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineComponent: OfflineComponent)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineComponent: OfflineComponent)

    @Delete
    fun delete(offlineComponent: OfflineComponent)

    /**
     * offset is bound as the LIMIT, so it caps the row count from the start. Ordering by
     * inspectionId keeps each capped result stable.
     */
    @Query("SELECT * FROM offline_component WHERE workspaceName = :workspaceName ORDER BY inspectionId LIMIT :offset")
    fun getComponents(workspaceName: String, offset: Int): List<Asset>

    /**
     * Rows are read into Asset by matching column names.
     */
    @Query("SELECT * FROM offline_component WHERE workspaceName = :workspaceName ORDER BY inspectionId")
    fun getComponents(workspaceName: String): List<Asset>

    @Query("DELETE FROM offline_component WHERE workspaceName = :workspaceName")
    fun deleteAll(workspaceName: String)
}
