/*
 * Caches spaces per workspace name and returns them as Space objects.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineSpace
import com.lantavex.models.responses.issues.Space

@Dao
interface SpaceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineSpace: OfflineSpace)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineSpace: OfflineSpace)

    @Delete
    fun delete(offlineSpace: OfflineSpace)

    /**
     * Unordered, and an empty list when nothing is stored.
     */
    @Query("SELECT * FROM offline_space WHERE workspaceName = :workspaceName")
    fun getSpaces(workspaceName: String): List<Space>

    /**
     * Clears only the named workspace. Other workspaces keep their spaces.
     */
    @Query("DELETE FROM offline_space WHERE workspaceName = :workspaceName")
    fun deleteAll(workspaceName: String)
}
