/*
 * Stores category groups per project and looks one up by categoryId.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineCategoryGroup

@Dao
interface CategoryGroupsDao {

    /**
     * A row whose primary key already exists is replaced. Calling it with no arguments writes
     * nothing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineCategoryGroup: OfflineCategoryGroup)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineCategoryGroup: OfflineCategoryGroup)

    @Delete
    fun delete(offlineCategoryGroup: OfflineCategoryGroup)

    /**
     * Returns null when nothing matches. If several rows share the categoryId, only one is
     * returned.
     */
    @Query("SELECT * FROM offline_category_group WHERE categoryId = :categoryId")
    fun getCategoryGroups(categoryId: String): OfflineCategoryGroup?

    @Query("DELETE FROM offline_category_group WHERE projectId = :projectId")
    fun deleteAll(projectId: String)
}
