/*
 * Keeps one block of issue details per project. It is read and cleared by projectId.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineIssueDetails

@Dao
interface IssueDetailsDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineIssueDetails: OfflineIssueDetails)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineIssueDetails: OfflineIssueDetails)

    @Delete
    fun delete(offlineIssueDetails: OfflineIssueDetails)

    /**
     * Returns null when the project has no details. If several rows match, only one is returned.
     */
    @Query("SELECT * FROM offline_issue_details WHERE projectId = :projectId")
    fun getIssueDetails(projectId: String): OfflineIssueDetails?

    @Query("DELETE FROM offline_issue_details WHERE projectId = :projectId")
    fun deleteAll(projectId: String)
}
