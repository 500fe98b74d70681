/*
 * Stores OfflineSpace rows and reads their Space values back for one workspace. Adapters bind
 * entity fields to SQL placeholders, each write runs in a transaction, and the Space value travels
 * as a string through the shared Converters instance. deleteAll removes every space of one
 * workspace with a reusable compiled statement. A null workspaceName matches no row, so getSpaces
 * then returns an empty list and deleteAll deletes nothing.
 */
package com.lantavex.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lantavex.database.converters.Converters;
import com.lantavex.models.database.OfflineSpace;
import com.lantavex.models.responses.issues.Space;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SpaceDao_Impl implements SpaceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineSpace> __insertionAdapterOfOfflineSpace;

  private final EntityDeletionOrUpdateAdapter<OfflineSpace> __deletionAdapterOfOfflineSpace;

  private final EntityDeletionOrUpdateAdapter<OfflineSpace> __updateAdapterOfOfflineSpace;

  /**
   * A single compiled DELETE reused across deleteAll calls. Each acquire must be paired with a
   * release so the statement is handed back after every call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final Converters __converters = new Converters();

  public SpaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineSpace = new EntityInsertionAdapter<OfflineSpace>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE overwrites any existing row the new one conflicts with, so inserting a space
        // again refreshes it instead of failing.
        return "INSERT OR REPLACE INTO `OfflineSpace` (`spaceId`,`workspaceName`,`space`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSpace value) {
        if (value.getSpaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSpaceId());
        }
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        // A null string from fromSpace is stored as SQL NULL in the space column.
        final String _tmp = __converters.fromSpace(value.getSpace());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfOfflineSpace = new EntityDeletionOrUpdateAdapter<OfflineSpace>(__db) {
      @Override
      public String createQuery() {
        // Deletes by spaceId alone; a null id matches nothing.
        return "DELETE FROM `OfflineSpace` WHERE `spaceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSpace value) {
        if (value.getSpaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSpaceId());
        }
      }
    };
    this.__updateAdapterOfOfflineSpace = new EntityDeletionOrUpdateAdapter<OfflineSpace>(__db) {
      @Override
      public String createQuery() {
        // spaceId fills both SET slot 1 and WHERE slot 4 from the same getter, so a row's id is
        // never changed. An entity whose id has no row updates nothing.
        return "UPDATE OR ABORT `OfflineSpace` SET `spaceId` = ?,`workspaceName` = ?,`space` = ? WHERE `spaceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineSpace value) {
        if (value.getSpaceId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSpaceId());
        }
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        final String _tmp = __converters.fromSpace(value.getSpace());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getSpaceId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSpaceId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineSpace WHERE workspaceName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineSpace... offlineSpace) {
    __db.assertNotSuspendingTransaction();
    // One transaction for the whole varargs batch: if any insert throws, endTransaction runs
    // without the success flag and every row from this call is rolled back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineSpace.insert(offlineSpace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineSpace offlineSpace) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineSpace.handle(offlineSpace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineSpace... offlineSpace) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple updates the entities one by one, and an abort on any of them undoes the
      // earlier ones through the same rollback.
      __updateAdapterOfOfflineSpace.handleMultiple(offlineSpace);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final String workspaceName) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired and bound before the transaction begins. It is released in the
    // finally after endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    if (workspaceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, workspaceName);
    }
    __db.beginTransaction();
    try {
      // The deleted-row count is discarded, so a workspace with no spaces is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Space> getSpaces(final String workspaceName) {
    // No ORDER BY, so the spaces come back in whatever order SQLite scans the rows.
    final String _sql = "SELECT space FROM OfflineSpace where workspaceName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (workspaceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Space> _result = new ArrayList<Space>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Space _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        // Each stored string is turned back into a Space by toSpace.
        _item = __converters.toSpace(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
