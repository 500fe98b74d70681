/*
 * Stores SyncModel rows and reads all of them back. The delete and update adapters find a row by
 * name. Writes go through three adapters, each call wrapped in a transaction so a batch commits or
 * rolls back as a whole. getSync maps each cursor row back into a SyncModel by column name. The
 * two boolean flags are stored as the integers 1 and 0.
 */
package com.lantavex.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lantavex.models.SyncModel;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class SyncDao_Impl implements SyncDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SyncModel> __insertionAdapterOfSyncModel;

  private final EntityDeletionOrUpdateAdapter<SyncModel> __deletionAdapterOfSyncModel;

  private final EntityDeletionOrUpdateAdapter<SyncModel> __updateAdapterOfSyncModel;

  public SyncDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSyncModel = new EntityInsertionAdapter<SyncModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets insertAll serve as an upsert: a model that conflicts with an existing
        // row replaces it, so progress can be rewritten without a separate update.
        return "INSERT OR REPLACE INTO `SyncModel` (`name`,`lastUpdate`,`totalCount`,`syncCount`,`isLoading`,`isChecked`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncModel value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        // lastUpdate is bound as a long; the int counts are widened to long for binding.
        stmt.bindLong(2, value.getLastUpdate());
        stmt.bindLong(3, value.getTotalCount());
        stmt.bindLong(4, value.getSyncCount());
        final int _tmp;
        // The flags are stored as integers, for example isLoading true binds 1 and false binds 0.
        _tmp = value.isLoading() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isChecked() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
      }
    };
    this.__deletionAdapterOfSyncModel = new EntityDeletionOrUpdateAdapter<SyncModel>(__db) {
      @Override
      public String createQuery() {
        // Rows are deleted by name alone; a null name matches no row.
        return "DELETE FROM `SyncModel` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncModel value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
      }
    };
    this.__updateAdapterOfSyncModel = new EntityDeletionOrUpdateAdapter<SyncModel>(__db) {
      @Override
      public String createQuery() {
        // name fills both SET slot 1 and WHERE slot 7 from the same getter, so a row is never
        // renamed. A model whose name has no row updates nothing; use insertAll to create one.
        return "UPDATE OR ABORT `SyncModel` SET `name` = ?,`lastUpdate` = ?,`totalCount` = ?,`syncCount` = ?,`isLoading` = ?,`isChecked` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SyncModel value) {
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        stmt.bindLong(2, value.getLastUpdate());
        stmt.bindLong(3, value.getTotalCount());
        stmt.bindLong(4, value.getSyncCount());
        final int _tmp;
        _tmp = value.isLoading() ? 1 : 0;
        stmt.bindLong(5, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isChecked() ? 1 : 0;
        stmt.bindLong(6, _tmp_1);
        // Slot 7 is the WHERE value that selects which row gets the new values.
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
      }
    };
  }

  @Override
  public void insertAll(final SyncModel... syncModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole varargs batch commits together or, if any insert throws, rolls back together.
      __insertionAdapterOfSyncModel.insert(syncModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final SyncModel syncModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSyncModel.handle(syncModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SyncModel... syncModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An aborted update on any model throws before setTransactionSuccessful, so the earlier
      // updates in this call are undone as well.
      __updateAdapterOfSyncModel.handleMultiple(syncModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SyncModel> getSync() {
    final String _sql = "SELECT * FROM SyncModel";
    // No placeholders, so the pooled query is acquired with an argument count of 0. With no ORDER
    // BY, rows come back in scan order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once, so the column order of SELECT * does not matter; a
      // missing column throws.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdate");
      final int _cursorIndexOfTotalCount = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCount");
      final int _cursorIndexOfSyncCount = CursorUtil.getColumnIndexOrThrow(_cursor, "syncCount");
      final int _cursorIndexOfIsLoading = CursorUtil.getColumnIndexOrThrow(_cursor, "isLoading");
      final int _cursorIndexOfIsChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "isChecked");
      final List<SyncModel> _result = new ArrayList<SyncModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SyncModel _item;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final long _tmpLastUpdate;
        // lastUpdate is read with getLong, matching its long field; the counts are read with
        // getInt.
        _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
        final int _tmpTotalCount;
        _tmpTotalCount = _cursor.getInt(_cursorIndexOfTotalCount);
        final int _tmpSyncCount;
        _tmpSyncCount = _cursor.getInt(_cursorIndexOfSyncCount);
        final boolean _tmpIsLoading;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLoading);
        // Any nonzero value reads as true. A stored 1, which is what the binders write, gives
        // true, and 0 gives false.
        _tmpIsLoading = _tmp != 0;
        final boolean _tmpIsChecked;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsChecked);
        _tmpIsChecked = _tmp_1 != 0;
        _item = new SyncModel(_tmpName,_tmpLastUpdate,_tmpTotalCount,_tmpSyncCount,_tmpIsLoading,_tmpIsChecked);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if building a model throws.
      _cursor.close();
      _statement.release();
    }
  }
}
