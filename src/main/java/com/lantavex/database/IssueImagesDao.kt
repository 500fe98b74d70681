/*
 * Stores images attached to issues. They are fetched by a timeId or by issueId and removed by
 * timeId.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineIssueImages

@Dao
interface IssueImagesDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineIssueImages: OfflineIssueImages)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineIssueImages: OfflineIssueImages)

    @Delete
    fun delete(offlineIssueImages: OfflineIssueImages)

    /**
     * Returns a single row or null for the given timeId.
     */
    @Query("SELECT * FROM offline_issue_images WHERE timeId = :timeId")
    fun getImagesByTimeId(timeId: Long): OfflineIssueImages?

    @Query("SELECT * FROM offline_issue_images WHERE issueId = :issueId")
    fun getImagesById(issueId: String): List<OfflineIssueImages>

    /**
     * Despite its name, removes only the rows with this timeId, not the whole table.
     */
    @Query("DELETE FROM offline_issue_images WHERE timeId = :timeId")
    fun deleteAll(timeId: Long)
}
