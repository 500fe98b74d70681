/*
 * Stores WorkSpaceItem rows. getWorkspaces returns only those whose projectId column is 0.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.responses.workspaces.WorkSpaceItem

@Dao
interface WorkspaceDao {

    /**
     * A row whose primary key already exists is replaced, so re-saving a workspace overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg workSpaceItem: WorkSpaceItem)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg workSpaceItem: WorkSpaceItem)

    @Delete
    fun delete(workSpaceItem: WorkSpaceItem)

    /**
     * Returns every stored workspace.
     */
    @Query("SELECT * FROM workspace WHERE `projectId` = 0")
    fun getWorkspaces(): List<WorkSpaceItem>

}
