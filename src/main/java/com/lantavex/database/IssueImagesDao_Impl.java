/*
 * Keeps lists of image URIs for offline issues in the OfflineIssueImages table, one row per
 * timeId, with each row tagged by the issueId it belongs to. The URI list is stored as one string
 * column through Converters.fromStringList and read back with toStringList. Each write runs inside
 * its own Room transaction, so a failing batch leaves no partial changes. Rows are written and
 * deleted by timeId. getImagesById gathers every row of one issue, and getImagesByTimeId fetches a
 * single row.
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
import com.lantavex.models.database.OfflineIssueImages;

import java.util.ArrayList;
import java.util.List;

public final class IssueImagesDao_Impl implements IssueImagesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineIssueImages> __insertionAdapterOfOfflineIssueImages;

  /**
   * One converter instance used by both binders and both queries, so the URI-list encoding written
   * and read here stays the same.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineIssueImages> __deletionAdapterOfOfflineIssueImages;

  private final EntityDeletionOrUpdateAdapter<OfflineIssueImages> __updateAdapterOfOfflineIssueImages;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public IssueImagesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineIssueImages = new EntityInsertionAdapter<OfflineIssueImages>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that inserting a timeId already stored overwrites that row, so saving
        // the same timeId twice leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `OfflineIssueImages` (`timeId`,`issueId`,`imageUriList`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueImages value) {
        // timeId is a primitive long, so it is always bound with bindLong and never as NULL,
        // unlike issueId and the URI list below.
        stmt.bindLong(1, value.getTimeId());
        if (value.getIssueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIssueId());
        }
        final String _tmp;
        _tmp = __converters.fromStringList(value.getImageUriList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Only timeId identifies the row to delete; the issueId and URI list of the passed entity play
    // no part.
    this.__deletionAdapterOfOfflineIssueImages = new EntityDeletionOrUpdateAdapter<OfflineIssueImages>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineIssueImages` WHERE `timeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueImages value) {
        stmt.bindLong(1, value.getTimeId());
      }
    };
    this.__updateAdapterOfOfflineIssueImages = new EntityDeletionOrUpdateAdapter<OfflineIssueImages>(__db) {
      @Override
      public String createQuery() {
        // timeId is bound as both the new value (placeholder 1) and the key (placeholder 4), so it
        // never changes; an entity whose timeId is not stored updates nothing.
        return "UPDATE OR ABORT `OfflineIssueImages` SET `timeId` = ?,`issueId` = ?,`imageUriList` = ? WHERE `timeId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueImages value) {
        stmt.bindLong(1, value.getTimeId());
        if (value.getIssueId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getIssueId());
        }
        final String _tmp;
        _tmp = __converters.fromStringList(value.getImageUriList());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getTimeId());
      }
    };
    // Same row selection as the delete adapter, but it takes the timeId directly, so a caller
    // needs no entity to remove a row.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineIssueImages WHERE timeId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineIssueImages... offlineIssueImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineIssueImages.insert(offlineIssueImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineIssueImages offlineIssueImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineIssueImages.handle(offlineIssueImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * handleMultiple applies the UPDATE to each entity in turn within the single transaction opened
   * here, so an aborted update undoes the earlier ones of the same call.
   */
  @Override
  public void update(final OfflineIssueImages... offlineIssueImages) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineIssueImages.handleMultiple(offlineIssueImages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes at most the one row stored under timeId; a timeId with no row changes nothing. The
   * shared statement is released in finally even if execution throws.
   */
  @Override
  public void deleteAll(final long timeId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, timeId);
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
   * Returns every row whose issueId matches; no match gives an empty list, not null. A null
   * issueId also gives an empty list, because issueId = NULL matches nothing.
   */
  @Override
  public List<OfflineIssueImages> getImagesById(final String issueId) {
    final String _sql = "SELECT * FROM OfflineIssueImages WHERE issueId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (issueId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, issueId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimeId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeId");
      final int _cursorIndexOfIssueId = CursorUtil.getColumnIndexOrThrow(_cursor, "issueId");
      final int _cursorIndexOfImageUriList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUriList");
      // Presized to the cursor's row count so that adding each item does not make the list grow.
      final List<OfflineIssueImages> _result = new ArrayList<OfflineIssueImages>(_cursor.getCount());
      // moveToNext starts before the first row and visits each row once; with three matching rows
      // the loop builds three entities.
      while(_cursor.moveToNext()) {
        final OfflineIssueImages _item;
        final long _tmpTimeId;
        _tmpTimeId = _cursor.getLong(_cursorIndexOfTimeId);
        final String _tmpIssueId;
        _tmpIssueId = _cursor.getString(_cursorIndexOfIssueId);
        final ArrayList<String> _tmpImageUriList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImageUriList);
        // A NULL imageUriList column arrives as null and is passed to toStringList unchanged.
        _tmpImageUriList = __converters.toStringList(_tmp);
        _item = new OfflineIssueImages(_tmpTimeId,_tmpIssueId,_tmpImageUriList);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row stored under timeId, or null when there is none; because the write adapters
   * key rows by timeId, at most one row is expected.
   */
  @Override
  public OfflineIssueImages getImagesByTimeId(final long timeId) {
    final String _sql = "SELECT * FROM OfflineIssueImages WHERE timeId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfTimeId = CursorUtil.getColumnIndexOrThrow(_cursor, "timeId");
      final int _cursorIndexOfIssueId = CursorUtil.getColumnIndexOrThrow(_cursor, "issueId");
      final int _cursorIndexOfImageUriList = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUriList");
      final OfflineIssueImages _result;
      if(_cursor.moveToFirst()) {
        final long _tmpTimeId;
        _tmpTimeId = _cursor.getLong(_cursorIndexOfTimeId);
        final String _tmpIssueId;
        _tmpIssueId = _cursor.getString(_cursorIndexOfIssueId);
        final ArrayList<String> _tmpImageUriList;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfImageUriList);
        _tmpImageUriList = __converters.toStringList(_tmp);
        _result = new OfflineIssueImages(_tmpTimeId,_tmpIssueId,_tmpImageUriList);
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
