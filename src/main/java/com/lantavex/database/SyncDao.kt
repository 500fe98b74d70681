/*
 * Stores SyncModel rows and reads them all back in one list.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.SyncModel

@Dao
interface SyncDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg syncModel: SyncModel)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg syncModel: SyncModel)

    @Delete
    fun delete(syncModel: SyncModel)

    /**
     * No filter or order, so callers get every row in storage order.
     */
    @Query("SELECT * FROM sync")
    fun getSync(): List<SyncModel>
}
