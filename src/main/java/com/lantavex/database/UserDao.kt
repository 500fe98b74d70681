/*
 * Caches users per workspace name. Lists are returned as User objects.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.User
import com.lantavex.models.database.OfflineUser

@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineUser: OfflineUser)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineUser: OfflineUser)

    @Delete
    fun delete(offlineUser: OfflineUser)

    /**
     * Users are scoped by workspace name and read back from each row's user column.
     */
    @Query("SELECT * FROM offline_system_user WHERE workspaceName = :workspaceName")
    fun getUsers(workspaceName: String): List<User>

    /**
     * Removes only this workspace's users. A later insertAll refills them.
     */
    @Query("DELETE FROM offline_system_user WHERE workspaceName = :workspaceName")
    fun deleteAll(workspaceName: String)
}
