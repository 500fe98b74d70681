/*
 * Stores and reads one OfflineCategoryGroup row per category, turning its group list into a single
 * text column through Converters on write and back into a List<Group> on read. Each write method
 * opens its own transaction on the shared RoomDatabase, runs one adapter or prepared statement,
 * marks success and ends the transaction, so a failure partway through rolls back that call's
 * rows. The adapters and the shared delete statement are built once in the constructor and reused
 * by every call. The single query binds a fresh pooled statement each time and releases it
 * together with its cursor.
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
import com.lantavex.models.database.OfflineCategoryGroup;
import com.lantavex.models.responses.issuegroup.Group;

import java.util.List;

/**
 * Room DAO for OfflineCategoryGroup rows, keyed by categoryId and cleared by projectId.
 */
@SuppressWarnings("unchecked")
public final class CategoryGroupsDao_Impl implements CategoryGroupsDao {
  /**
   * Database that supplies the transaction around every write and the connection for the query.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineCategoryGroup> __insertionAdapterOfOfflineCategoryGroup;

  /**
   * One converter instance shared by the insert and update binders and by the read path, so stored
   * text and parsed lists go through the same conversion both ways.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineCategoryGroup> __deletionAdapterOfOfflineCategoryGroup;

  private final EntityDeletionOrUpdateAdapter<OfflineCategoryGroup> __updateAdapterOfOfflineCategoryGroup;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CategoryGroupsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE means a row whose categoryId already exists is replaced whole rather than
    // raising a conflict error; parameters follow the column order categoryId, projectId,
    // categoryGroups.
    this.__insertionAdapterOfOfflineCategoryGroup = new EntityInsertionAdapter<OfflineCategoryGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OfflineCategoryGroup` (`categoryId`,`projectId`,`categoryGroups`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineCategoryGroup value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        final String _tmp;
        // The group list is stored as one string; when the converter yields null, SQL NULL is
        // bound instead.
        _tmp = __converters.fromGroupList(value.getCategoryGroups());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Deletion matches on categoryId only, so the object's projectId and group list are never read
    // here.
    this.__deletionAdapterOfOfflineCategoryGroup = new EntityDeletionOrUpdateAdapter<OfflineCategoryGroup>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineCategoryGroup` WHERE `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineCategoryGroup value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
      }
    };
    // Parameter 4 repeats categoryId for the WHERE clause, so an update can only rewrite the row
    // that already carries this object's categoryId; with no such row nothing changes.
    this.__updateAdapterOfOfflineCategoryGroup = new EntityDeletionOrUpdateAdapter<OfflineCategoryGroup>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `OfflineCategoryGroup` SET `categoryId` = ?,`projectId` = ?,`categoryGroups` = ? WHERE `categoryId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineCategoryGroup value) {
        if (value.getCategoryId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCategoryId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromGroupList(value.getCategoryGroups());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getCategoryId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCategoryId());
        }
      }
    };
    // Compiled once and shared: deleteAll acquires it, binds projectId, and hands it back when
    // done.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineCategoryGroup WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineCategoryGroup... offlineCategoryGroup) {
    // Room's guard against running this blocking call inside a suspending transaction; it throws
    // instead of proceeding.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in under one transaction: if any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the earlier rows of the same call.
      __insertionAdapterOfOfflineCategoryGroup.insert(offlineCategoryGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineCategoryGroup offlineCategoryGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter's count of deleted rows is dropped; a categoryId with no row is a silent
      // no-op.
      __deletionAdapterOfOfflineCategoryGroup.handle(offlineCategoryGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineCategoryGroup... offlineCategoryGroup) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineCategoryGroup.handleMultiple(offlineCategoryGroup);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // A null projectId binds NULL, and projectId = NULL is never true in SQL, so the call deletes
    // nothing.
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
      // Release sits in finally so the shared statement is handed back even when the delete
      // throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public OfflineCategoryGroup getCategoryGroups(final String categoryId) {
    final String _sql = "SELECT * FROM OfflineCategoryGroup WHERE categoryId = ?";
    // Takes a pooled query object sized for one argument; it goes back to the pool in the finally
    // block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (categoryId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, categoryId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name, so a table lacking any of the three throws
      // IllegalArgumentException before a row is read.
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfCategoryGroups = CursorUtil.getColumnIndexOrThrow(_cursor, "categoryGroups");
      final OfflineCategoryGroup _result;
      // Only the first row is read; categoryId is the key used by the delete and update adapters,
      // so at most one row matches, and no match returns null.
      if(_cursor.moveToFirst()) {
        final String _tmpCategoryId;
        _tmpCategoryId = _cursor.getString(_cursorIndexOfCategoryId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final List<Group> _tmpCategoryGroups;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfCategoryGroups);
        _tmpCategoryGroups = __converters.toGroupList(_tmp);
        _result = new OfflineCategoryGroup(_tmpCategoryId,_tmpProjectId,_tmpCategoryGroups);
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
