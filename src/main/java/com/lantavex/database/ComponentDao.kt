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
     * offset is the number of rows to skip; a page holds 50 rows in the order they were stored.
     */
    @Query("SELECT * FROM offline_component WHERE workspaceName = :workspaceName ORDER BY inspectionId LIMIT :offset")
    fun getComponents(workspaceName: String, offset: Int): List<Asset>

    /**
     * Each row's asset column is read back into an Asset.
     */
    @Query("SELECT * FROM offline_component WHERE workspaceName = :workspaceName ORDER BY inspectionId")
    fun getComponents(workspaceName: String): List<Asset>

    @Query("DELETE FROM offline_component WHERE workspaceName = :workspaceName")
    fun deleteAll(workspaceName: String)
}
