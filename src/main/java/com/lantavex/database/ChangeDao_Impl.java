/*
 * Queues OfflineChange rows, each holding a temporary id, a project id, a header map, an issue
 * JSON object, a timestamp, a name, a type and a list of image URIs; the map, the JSON and the URI
 * list are flattened to text through Converters on write and parsed back on read. Each write runs
 * in its own transaction: insertAll, update and delete go through entity adapters keyed on the
 * integer id, while deleteAll and updateAllByTempId run shared statements that are acquired,
 * bound, executed and released per call. getProjectChanges and getChanges both rebuild full
 * objects from every column and differ only in the projectId filter.
 */
package com.lantavex.database;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.JsonObject;
import com.lantavex.database.converters.Converters;
import com.lantavex.models.database.OfflineChange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Room DAO for the queued OfflineChange rows. The id is generated on insert.
 */
@SuppressWarnings("unchecked")
public final class ChangeDao_Impl implements ChangeDao {
  /**
   * Provides the transaction around each write and the connection for both read queries.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineChange> __insertionAdapterOfOfflineChange;

  /**
   * Shared by the insert and update binders and both row readers, so the three text columns
   * round-trip through the same conversion.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineChange> __deletionAdapterOfOfflineChange;

  private final EntityDeletionOrUpdateAdapter<OfflineChange> __updateAdapterOfOfflineChange;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateAllByTempId;

  public ChangeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // nullif(?, 0) turns an id of 0 into NULL, so an object with id 0 gets a fresh id from SQLite,
    // while a non-zero id replaces the row that already has it, as INSERT OR REPLACE allows.
    this.__insertionAdapterOfOfflineChange = new EntityInsertionAdapter<OfflineChange>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OfflineChange` (`id`,`tempId`,`projectId`,`headerMap`,`issueJson`,`time`,`name`,`type`,`offlineImages`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineChange value) {
        // The primitive id is always bound; the nullif in the SQL above is what makes 0 mean
        // "assign a new id".
        stmt.bindLong(1, value.getId());
        if (value.getTempId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTempId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        final String _tmp;
        // headerMap, issueJson and offlineImages each pass through a converter; whichever
        // conversion yields null is stored as SQL NULL.
        _tmp = __converters.fromMap(value.getHeaderMap());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromJsonObject(value.getIssueJson());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        // time is a primitive long and is bound directly, with no null case.
        stmt.bindLong(6, value.getTime());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromUriList(value.getOfflineImages());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
      }
    };
    // Deletion needs only the id; the other eight fields of the passed object are never read.
    this.__deletionAdapterOfOfflineChange = new EntityDeletionOrUpdateAdapter<OfflineChange>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineChange` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineChange value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Rewrites all nine columns of the row whose id equals the object's id; UPDATE OR REPLACE
    // deletes any other row that would clash on a unique column instead of failing.
    this.__updateAdapterOfOfflineChange = new EntityDeletionOrUpdateAdapter<OfflineChange>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `OfflineChange` SET `id` = ?,`tempId` = ?,`projectId` = ?,`headerMap` = ?,`issueJson` = ?,`time` = ?,`name` = ?,`type` = ?,`offlineImages` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineChange value) {
        stmt.bindLong(1, value.getId());
        if (value.getTempId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTempId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromMap(value.getHeaderMap());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __converters.fromJsonObject(value.getIssueJson());
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_1);
        }
        stmt.bindLong(6, value.getTime());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        final String _tmp_2;
        _tmp_2 = __converters.fromUriList(value.getOfflineImages());
        if (_tmp_2 == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp_2);
        }
        // Parameter 10 is the WHERE id, bound from the same getter as parameter 1, so update never
        // moves a row to a different id.
        stmt.bindLong(10, value.getId());
      }
    };
    // Shared statement reused by every deleteAll call; removes all queued changes of one project
    // in one pass.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineChange WHERE projectId = ?";
        return _query;
      }
    };
    // Shared statement for updateAllByTempId; the first placeholder is the new value and the
    // second the value to match.
    this.__preparedStmtOfUpdateAllByTempId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OfflineChange SET tempId = ? WHERE tempId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineChange... offlineChange) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction covers the whole array, so a failure on any element rolls back the others
      // inserted in the same call.
      __insertionAdapterOfOfflineChange.insert(offlineChange);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineChange offlineChange) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count is not returned; an id with no row deletes nothing and raises no
      // error.
      __deletionAdapterOfOfflineChange.handle(offlineChange);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineChange... offlineChange) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update statement once per element, all inside this one
      // transaction.
      __updateAdapterOfOfflineChange.handleMultiple(offlineChange);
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
    // Null binds NULL, which no projectId = ? comparison matches, so nothing is deleted.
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
   * Replaces a temporary id on every queued row holding it: rows with tempId "t-1" and an issueId
   * of "42" end with tempId "42". Arguments bind in SQL order, new value first, then the value to
   * match.
   */
  @Override
  public void updateAllByTempId(final String issueId, final String tempId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAllByTempId.acquire();
    int _argIndex = 1;
    if (issueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, issueId);
    }
    _argIndex = 2;
    // A null tempId binds NULL, and tempId = NULL matches no row, so the call changes nothing.
    if (tempId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tempId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is returned even when the update throws.
      __preparedStmtOfUpdateAllByTempId.release(_stmt);
    }
  }

  /**
   * Reads every queued change of one project; there is no ORDER BY, so rows come in whatever order
   * SQLite returns them.
   */
  @Override
  public List<OfflineChange> getProjectChanges(final String projectId) {
    final String _sql = "SELECT * FROM OfflineChange WHERE projectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    // The false and null arguments mean the cursor is used directly, without copying and with no
    // cancellation signal; the cursor and the query are released in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTempId = CursorUtil.getColumnIndexOrThrow(_cursor, "tempId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfHeaderMap = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMap");
      final int _cursorIndexOfIssueJson = CursorUtil.getColumnIndexOrThrow(_cursor, "issueJson");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOfflineImages = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImages");
      // Pre-sized to the row count; no match gives an empty list, never null.
      final List<OfflineChange> _result = new ArrayList<OfflineChange>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineChange _item;
        final int _tmpId;
        // Read with getInt to match the int id the OfflineChange constructor takes.
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTempId;
        _tmpTempId = _cursor.getString(_cursorIndexOfTempId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final Map<String, String> _tmpHeaderMap;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfHeaderMap);
        // Each stored text column is turned back into its object by the converter paired with the
        // write-side call.
        _tmpHeaderMap = __converters.toMap(_tmp);
        final JsonObject _tmpIssueJson;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfIssueJson);
        _tmpIssueJson = __converters.toJsonObject(_tmp_1);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ArrayList<Uri> _tmpOfflineImages;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOfflineImages);
        _tmpOfflineImages = __converters.toUriList(_tmp_2);
        _item = new OfflineChange(_tmpId,_tmpTempId,_tmpProjectId,_tmpHeaderMap,_tmpIssueJson,_tmpTime,_tmpName,_tmpType,_tmpOfflineImages);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same row reading as getProjectChanges without the filter, so it returns queued changes of
   * every project, unordered.
   */
  @Override
  public List<OfflineChange> getChanges() {
    final String _sql = "SELECT * FROM OfflineChange";
    // Zero bound arguments, since this query has no placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTempId = CursorUtil.getColumnIndexOrThrow(_cursor, "tempId");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfHeaderMap = CursorUtil.getColumnIndexOrThrow(_cursor, "headerMap");
      final int _cursorIndexOfIssueJson = CursorUtil.getColumnIndexOrThrow(_cursor, "issueJson");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOfflineImages = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImages");
      final List<OfflineChange> _result = new ArrayList<OfflineChange>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OfflineChange _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTempId;
        _tmpTempId = _cursor.getString(_cursorIndexOfTempId);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final Map<String, String> _tmpHeaderMap;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfHeaderMap);
        _tmpHeaderMap = __converters.toMap(_tmp);
        final JsonObject _tmpIssueJson;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfIssueJson);
        _tmpIssueJson = __converters.toJsonObject(_tmp_1);
        final long _tmpTime;
        _tmpTime = _cursor.getLong(_cursorIndexOfTime);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final ArrayList<Uri> _tmpOfflineImages;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfOfflineImages);
        _tmpOfflineImages = __converters.toUriList(_tmp_2);
        _item = new OfflineChange(_tmpId,_tmpTempId,_tmpProjectId,_tmpHeaderMap,_tmpIssueJson,_tmpTime,_tmpName,_tmpType,_tmpOfflineImages);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
