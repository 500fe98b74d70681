/*
 * Records offline changes, scoped by projectId, for later replay. It can re-point changes from a
 * temporary issue id to a real one.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineChange

@Dao
interface ChangeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineChange: OfflineChange)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineChange: OfflineChange)

    @Delete
    fun delete(offlineChange: OfflineChange)

    @Query("SELECT * FROM offline_change WHERE projectId = :projectId")
    fun getProjectChanges(projectId: String): List<OfflineChange>

    @Query("SELECT * FROM offline_change")
    fun getChanges(): List<OfflineChange>

    @Query("DELETE FROM offline_change WHERE projectId = :projectId")
    fun deleteAll(projectId: String)

    /**
     * Moves every change stored under tempId to issueId in one statement. It is meant to run
     * alongside IssueDao.updateIssueByTempId, so that changes made to an issue created offline
     * follow it once the issue has a real id.
     */
    @Query("UPDATE offline_change SET issueId = :issueId  WHERE issueId = :tempId")
    fun updateAllByTempId(issueId: String, tempId: String)
}
