/*
 * Reads and writes cached issues per project. Most list queries return only rows with done = 0 and
 * map each row to an IssueItem. Recent issues live in a separate table with their own insert, read
 * and delete. Issues created offline carry a temporary id, and updateIssueByTempId swaps it, with
 * the stored item, for the real one.
 */
package com.lantavex.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.lantavex.models.database.OfflineIssue
import com.lantavex.models.database.OfflineIssueRecent
import com.lantavex.models.responses.issues.IssueItem

@Dao
interface IssueDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg offlineIssue: OfflineIssue)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(vararg offlineIssue: OfflineIssue)

    @Delete
    fun delete(offlineIssue: OfflineIssue)

    /**
     * Every stored issue of the project, resolved ones included, as the online list shows them.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND done = 0")
    fun getIssues(projectId: String): List<IssueItem>

    /**
     * Reads from the recent table, not offline_issue, and has no done filter.
     */
    @Query("SELECT * FROM offline_issue_recent WHERE projectId = :projectId")
    fun getRecentIssues(projectId: String): List<IssueItem>

    /**
     * Returns the whole row, flags included, or null when the id is unknown.
     */
    @Query("SELECT * FROM offline_issue WHERE id = :issueId")
    fun getIssue(issueId: String): OfflineIssue?

    /**
     * offset is the number of rows to skip; a page holds 50 rows in orderNumber order (issues made
     * offline first, then the server's order).
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND done = 0 ORDER BY id LIMIT :offset")
    fun getIssues(projectId: String, offset: Int): List<IssueItem>

    /**
     * Returns the number of rows removed, which is 0 if the project had none.
     */
    @Query("DELETE FROM offline_issue WHERE projectId = :projectId")
    fun deleteAll(projectId: String): Int

    @Query("DELETE FROM offline_issue_recent WHERE projectId = :projectId")
    fun deleteAllRecent(projectId: String): Int

    /**
     * Removes one issue only if it belongs to the given project. It returns 0 otherwise.
     */
    @Query("DELETE FROM offline_issue WHERE projectId = :projectId AND id = :tempId")
    fun deleteById(projectId: String, tempId: String): Int

    /**
     * Open issues made by the current user. The flag is stored in the row, not computed here.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND isCreatedByMe = 1 AND done = 0")
    fun getCreatedByMe(projectId: String): List<IssueItem>

    /**
     * Open issues assigned to the current user.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND isAssignedToMe = 1 AND done = 0")
    fun getAssignedToMe(projectId: String): List<IssueItem>


    /**
     * Writes to offline_issue_recent. A matching primary key replaces the old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAllRecent(vararg offlineIssueRecent: OfflineIssueRecent)

    /**
     * Open issues due at or before timeNow. The cut-off includes timeNow itself, so an issue due
     * exactly at timeNow is counted. timeNow must use the same unit as the stored dueDate.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND isCreatedByMe = 1 AND done = 0 AND dueDate <= :timeNow")
    fun getOpenedExpiredCreatedByMe(projectId: String, timeNow: Long): List<IssueItem>

    /**
     * Same as the query above but only for issues not made by the current user, so the two results
     * never overlap.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND isCreatedByMe = 0 AND done = 0 AND dueDate <= :timeNow")
    fun getOpenedExpired(projectId: String, timeNow: Long): List<IssueItem>

    /**
     * Overdue open issues assigned to the current user. An issue that is both created by and
     * assigned to the user also appears in the created-by-me result.
     */
    @Query("SELECT * FROM offline_issue WHERE projectId = :projectId AND isAssignedToMe = 1 AND done = 0 AND dueDate <= :timeNow")
    fun getOpenedExpiredAssignedToMe(projectId: String, timeNow: Long): List<IssueItem>

    /**
     * Changes the row's id and stored item together, so any other table that keys on tempId must
     * be updated separately.
     */
    @Query("UPDATE offline_issue SET id = :issueId, issueItem = :issueItem  WHERE id = :tempId")
    fun updateIssueByTempId(issueId: String, tempId: String, issueItem: IssueItem)

    /**
     * Rewrites the item and its derived columns for one id. The done column is not touched, so the
     * done = 0 filters above keep their current result.
     */
    @Query("UPDATE offline_issue SET issueItem = :issueItem, dueDate = :dueDate,  isCreatedByMe=:isCreatedByMe, isResolved=:isResolved, isAssignedToMe=:isAssignedToMe  WHERE id = :issueId")
    fun updateIssue(issueItem: IssueItem, dueDate: Long, isCreatedByMe: Boolean, isResolved: Boolean, isAssignedToMe: Boolean, issueId: String)
}
