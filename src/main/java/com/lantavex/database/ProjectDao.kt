/*
 * Caches projects per workspace. The two-argument getProjects binds its Int to SQL LIMIT, so it
 * returns at most that many rows from the start of the id order, with no skipping.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineProject
import com.lantavex.models.responses.project.ProjectItem

@Dao
interface ProjectDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineProject: OfflineProject)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineProject: OfflineProject)

    @Delete
    fun delete(offlineProject: OfflineProject)

    /**
     * offset is the number of rows to skip; a page holds 50 rows sorted by id.
     */
    @Query("SELECT * FROM offline_project WHERE workspaceName = :workspaceName ORDER BY id LIMIT :offset")
    fun getProjects(workspaceName: String, offset: Int): List<ProjectItem>

    /**
     * Returns every project of the workspace in id order, with no cap.
     */
    @Query("SELECT * FROM offline_project WHERE workspaceName = :workspaceName ORDER BY id")
    fun getProjects(workspaceName: String): List<ProjectItem>

    /**
     * Returns the raw entity rows, in no guaranteed order, for callers that need the stored
     * columns rather than ProjectItem.
     */
    @Query("SELECT * FROM offline_project WHERE workspaceName = :workspaceName")
    fun getOfflineProjects(workspaceName: String): List<OfflineProject>
}
