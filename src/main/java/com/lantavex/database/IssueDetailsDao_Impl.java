/*
 * Stores per-project issue metadata (priorities, statuses, categories, group list and field type
 * lists) in the OfflineIssueDetails table, one row per projectId. The constructor builds the
 * insert, delete and update adapters and one shared delete statement, and the adapters turn each
 * list into a string column through a single Converters instance. getIssueDetails turns those
 * strings back into ArrayLists. Each write method first runs Room's suspending-transaction check,
 * then wraps its statement in a transaction that commits only if setTransactionSuccessful is
 * reached. getIssueDetails reads back by projectId whatever insertAll or update last wrote for
 * that key.
 */
package com.lantavex.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lantavex.database.converters.Converters;
import com.lantavex.models.IssueField;
import com.lantavex.models.database.OfflineIssueDetails;
import com.lantavex.models.responses.issues.Category;
import com.lantavex.models.responses.issues.FieldTypeList;
import com.lantavex.models.responses.issues.Priority;
import com.lantavex.models.responses.issues.Status;

import java.util.ArrayList;

public final class IssueDetailsDao_Impl implements IssueDetailsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineIssueDetails> __insertionAdapterOfOfflineIssueDetails;

  /**
   * Shared by the insert and update binders and by getIssueDetails; each to* method must accept
   * the strings its matching from* method wrote, or stored rows cannot be rebuilt.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineIssueDetails> __deletionAdapterOfOfflineIssueDetails;

  private final EntityDeletionOrUpdateAdapter<OfflineIssueDetails> __updateAdapterOfOfflineIssueDetails;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IssueDetailsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholders 1 to 6 follow the column list in createQuery, so the binder below must keep
    // that same order.
    this.__insertionAdapterOfOfflineIssueDetails = new EntityInsertionAdapter<OfflineIssueDetails>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row whose projectId is already stored replaces the existing row, so a
        // project synced again keeps one row.
        return "INSERT OR REPLACE INTO `OfflineIssueDetails` (`projectId`,`priorities`,`statuses`,`categories`,`groupList`,`fieldTypeLists`) VALUES (?,?,?,?,?,?)";
      }

      // Each list goes through its converter first; a null result is bound with bindNull because
      // bindString does not accept null, so an absent list is stored as SQL NULL.
      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueDetails value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromPriorityList(value.getPriorities());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromStatusList(value.getStatuses());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromCategoryList(value.getCategories());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.fromIssueFieldList(value.getGroupList());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.fromFieldTypeLists(value.getFieldTypeLists());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
      }
    };
    // Deletes by projectId alone; the other five fields of the passed entity are ignored, so an
    // entity holding only its projectId removes the whole row.
    this.__deletionAdapterOfOfflineIssueDetails = new EntityDeletionOrUpdateAdapter<OfflineIssueDetails>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineIssueDetails` WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueDetails value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
      }
    };
    // UPDATE OR ABORT makes a constraint conflict fail the statement, and the transaction in
    // update then rolls it back. projectId is bound both as the new value (placeholder 1) and as
    // the WHERE key (placeholder 7), so a row's key never changes through this adapter.
    this.__updateAdapterOfOfflineIssueDetails = new EntityDeletionOrUpdateAdapter<OfflineIssueDetails>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `OfflineIssueDetails` SET `projectId` = ?,`priorities` = ?,`statuses` = ?,`categories` = ?,`groupList` = ?,`fieldTypeLists` = ? WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueDetails value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromPriorityList(value.getPriorities());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromStatusList(value.getStatuses());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromCategoryList(value.getCategories());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = __converters.fromIssueFieldList(value.getGroupList());
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = __converters.fromFieldTypeLists(value.getFieldTypeLists());
        if (_tmp_4 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_4);
        }
        // With a null projectId the WHERE clause becomes projectId = NULL, which matches no row in
        // SQL, so nothing is updated.
        if (value.getProjectId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getProjectId());
        }
      }
    };
    // Compiled once and reused across deleteAll calls through acquire and release; it removes only
    // the rows whose projectId equals the argument.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineIssueDetails WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineIssueDetails... offlineIssueDetails) {
    // Room's check that this blocking call is not made from inside a suspending transaction, done
    // before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An exception here skips setTransactionSuccessful, so endTransaction rolls back every row
      // of the batch. For example, if the third of five entities fails, none of the five are
      // kept.
      __insertionAdapterOfOfflineIssueDetails.insert(offlineIssueDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Removes at most the row stored under the entity's projectId; if no such row exists, nothing
   * changes and no error is raised.
   */
  @Override
  public void delete(final OfflineIssueDetails offlineIssueDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineIssueDetails.handle(offlineIssueDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple runs the UPDATE once per entity inside this one transaction. With three
   * entities where only the first and third match stored rows, those two are rewritten and the
   * second changes nothing, without an error.
   */
  @Override
  public void update(final OfflineIssueDetails... offlineIssueDetails) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineIssueDetails.handleMultiple(offlineIssueDetails);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final String projectId) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins, and it is released in
    // finally after endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns null when no row matches; a null projectId also yields null, since projectId = NULL
   * never matches in SQL.
   */
  @Override
  public OfflineIssueDetails getIssueDetails(final String projectId) {
    final String _sql = "SELECT * FROM OfflineIssueDetails where projectId = ?";
    // Pooled query with one argument slot; the release in the finally block below returns it to
    // the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, so it stays tied to the database
    // until closed; null means no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name because SELECT * follows the table's column order;
      // a missing column throws here instead of reading the wrong field.
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfPriorities = CursorUtil.getColumnIndexOrThrow(_cursor, "priorities");
      final int _cursorIndexOfStatuses = CursorUtil.getColumnIndexOrThrow(_cursor, "statuses");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfGroupList = CursorUtil.getColumnIndexOrThrow(_cursor, "groupList");
      final int _cursorIndexOfFieldTypeLists = CursorUtil.getColumnIndexOrThrow(_cursor, "fieldTypeLists");
      final OfflineIssueDetails _result;
      // Only the first row is read; because the adapters key rows by projectId, at most one row is
      // expected.
      if(_cursor.moveToFirst()) {
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final ArrayList<Priority> _tmpPriorities;
        final String _tmp;
        // A NULL column comes back from getString as null and is handed to the converter
        // unchanged, so how a missing list is rebuilt depends on Converters.
        _tmp = _cursor.getString(_cursorIndexOfPriorities);
        _tmpPriorities = __converters.toPriorityList(_tmp);
        final ArrayList<Status> _tmpStatuses;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfStatuses);
        _tmpStatuses = __converters.toStatusList(_tmp_1);
        final ArrayList<Category> _tmpCategories;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfCategories);
        _tmpCategories = __converters.toCategoryList(_tmp_2);
        final ArrayList<IssueField> _tmpGroupList;
        final String _tmp_3;
        _tmp_3 = _cursor.getString(_cursorIndexOfGroupList);
        _tmpGroupList = __converters.toIssueFieldList(_tmp_3);
        final ArrayList<FieldTypeList> _tmpFieldTypeLists;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfFieldTypeLists);
        _tmpFieldTypeLists = __converters.toFieldTypeLists(_tmp_4);
        _result = new OfflineIssueDetails(_tmpProjectId,_tmpPriorities,_tmpStatuses,_tmpCategories,_tmpGroupList,_tmpFieldTypeLists);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
