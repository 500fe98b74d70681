/*
 * Caches issues per project in two tables: OfflineIssue, holding the issue as text with its order
 * number, workspace, due date, three flag columns and image URIs, and OfflineIssueRecent, holding
 * only issue id, project and issue. Converters turn IssueItem and the URI list into text on write
 * and back on read, and the three flags are stored as 1 or 0. Every write runs in its own
 * transaction, either through an entity adapter built in the constructor or through a shared
 * statement that is acquired, bound, executed and released in finally. The list queries filter by
 * project plus flag or due-date columns and return only the parsed issues, while getIssue rebuilds
 * the whole row.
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

import com.lantavex.database.converters.Converters;
import com.lantavex.models.database.OfflineIssue;
import com.lantavex.models.database.OfflineIssueRecent;
import com.lantavex.models.responses.issues.IssueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for OfflineIssue rows, keyed by issueId, and for OfflineIssueRecent rows. The list
 * queries read the issue column only.
 */
@SuppressWarnings("unchecked")
public final class IssueDao_Impl implements IssueDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineIssue> __insertionAdapterOfOfflineIssue;

  /**
   * Shared by both tables' binders, the two targeted update statements and every reader, so issues
   * round-trip through one conversion.
   */
  private final Converters __converters = new Converters();

  /**
   * Writes the separate recent-issues table; nothing in this DAO updates or deletes single rows
   * there, only a whole project's rows through deleteAllRecent.
   */
  private final EntityInsertionAdapter<OfflineIssueRecent> __insertionAdapterOfOfflineIssueRecent;

  private final EntityDeletionOrUpdateAdapter<OfflineIssue> __deletionAdapterOfOfflineIssue;

  private final EntityDeletionOrUpdateAdapter<OfflineIssue> __updateAdapterOfOfflineIssue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllRecent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIssueByTempId;

  private final SharedSQLiteStatement __preparedStmtOfUpdateIssue;

  public IssueDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE overwrites the whole row when issueId already exists, so re-inserting an
    // issue resets every column, flags and images included.
    this.__insertionAdapterOfOfflineIssue = new EntityInsertionAdapter<OfflineIssue>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OfflineIssue` (`issueId`,`orderNumber`,`workspaceName`,`projectId`,`issue`,`dueDate`,`isCreatedByMe`,`isResolved`,`isAssignedToMe`,`offlineImages`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssue value) {
        if (value.getIssueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueId());
        }
        stmt.bindLong(2, value.getOrderNumber());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorkspaceName());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromIssue(value.getIssue());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        // dueDate is a primitive long bound as is; the expiry queries skip any row whose dueDate
        // is 0 or below.
        stmt.bindLong(6, value.getDueDate());
        final int _tmp_1;
        // Booleans are stored as 1 or 0; the reader in getIssue turns any non-zero value back into
        // true.
        _tmp_1 = value.isCreatedByMe() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isResolved() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAssignedToMe() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final String _tmp_4;
        _tmp_4 = __converters.fromUriList(value.getOfflineImages());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
      }
    };
    // INSERT OR REPLACE replaces any existing recent row that clashes on the table's key rather
    // than failing.
    this.__insertionAdapterOfOfflineIssueRecent = new EntityInsertionAdapter<OfflineIssueRecent>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `OfflineIssueRecent` (`issueId`,`projectId`,`issue`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssueRecent value) {
        if (value.getIssueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromIssue(value.getIssue());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Deletion matches on issueId alone and ignores projectId.
    this.__deletionAdapterOfOfflineIssue = new EntityDeletionOrUpdateAdapter<OfflineIssue>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineIssue` WHERE `issueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssue value) {
        if (value.getIssueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueId());
        }
      }
    };
    // Rewrites every column of the row whose issueId equals the object's issueId; parameter 11
    // repeats that id for the WHERE clause, and OR REPLACE drops any other row that would clash.
    this.__updateAdapterOfOfflineIssue = new EntityDeletionOrUpdateAdapter<OfflineIssue>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `OfflineIssue` SET `issueId` = ?,`orderNumber` = ?,`workspaceName` = ?,`projectId` = ?,`issue` = ?,`dueDate` = ?,`isCreatedByMe` = ?,`isResolved` = ?,`isAssignedToMe` = ?,`offlineImages` = ? WHERE `issueId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineIssue value) {
        if (value.getIssueId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getIssueId());
        }
        stmt.bindLong(2, value.getOrderNumber());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWorkspaceName());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromIssue(value.getIssue());
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp);
        }
        stmt.bindLong(6, value.getDueDate());
        final int _tmp_1;
        _tmp_1 = value.isCreatedByMe() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isResolved() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isAssignedToMe() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final String _tmp_4;
        _tmp_4 = __converters.fromUriList(value.getOfflineImages());
        if (_tmp_4 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_4);
        }
        if (value.getIssueId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getIssueId());
        }
      }
    };
    // Removes a project's issues from OfflineIssue only; OfflineIssueRecent is cleared separately
    // by deleteAllRecent.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineIssue WHERE projectId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllRecent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineIssueRecent WHERE projectId = ?";
        return _query;
      }
    };
    // Deletes an issue only when both its project and its issueId match.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineIssue WHERE projectId = ? AND issueId = ?";
        return _query;
      }
    };
    // Moves a row to a new key: the row whose issueId equals the old id gets the new id and fresh
    // issue text. With no OR REPLACE here, a new id already in use makes SQLite raise a constraint
    // error and the transaction rolls back.
    this.__preparedStmtOfUpdateIssueByTempId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OfflineIssue SET issueId = ?, issue = ? WHERE issueId = ?";
        return _query;
      }
    };
    // Refreshes the issue text, due date and three flags of one row; issueId, orderNumber,
    // workspaceName, projectId and offlineImages stay as they are.
    this.__preparedStmtOfUpdateIssue = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OfflineIssue SET issue = ?, dueDate = ?, isCreatedByMe = ?, isResolved = ?, isAssignedToMe = ? WHERE issueId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineIssue... offlineIssue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All issues of one call commit together; any failure rolls back the whole batch.
      __insertionAdapterOfOfflineIssue.insert(offlineIssue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllRecent(final OfflineIssueRecent... offlineIssueRecent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch, for the recent table.
      __insertionAdapterOfOfflineIssueRecent.insert(offlineIssueRecent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineIssue offlineIssue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned row count is dropped; an unknown issueId is a silent no-op.
      __deletionAdapterOfOfflineIssue.handle(offlineIssue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineIssue... offlineIssue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is updated in turn inside this one transaction.
      __updateAdapterOfOfflineIssue.handleMultiple(offlineIssue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteAll(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // NULL never equals anything in SQL, so a null projectId deletes nothing and the method
    // returns 0.
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      // Number of rows removed, read before the transaction ends; 0 when the project has no cached
      // issues.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally so the shared statement is handed back even if the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public int deleteAllRecent(final String projectId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllRecent.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    __db.beginTransaction();
    try {
      // Number of recent rows removed for the project.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllRecent.release(_stmt);
    }
  }

  /**
   * Returns 1 when a row with this project and issueId was deleted, else 0; the tempId argument is
   * compared against the issueId column.
   */
  @Override
  public int deleteById(final String projectId, final String tempId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (projectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    if (tempId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, tempId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Arguments bind in SQL order, not parameter order: the new issueId first, then the converted
   * issue, then tempId for the WHERE clause. A row stored under "tmp-7" thus becomes the row keyed
   * by the new id, carrying the new issue text.
   */
  @Override
  public void updateIssueByTempId(final String issueId, final String tempId,
      final IssueItem issueItem) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIssueByTempId.acquire();
    int _argIndex = 1;
    if (issueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, issueId);
    }
    _argIndex = 2;
    final String _tmp;
    // A null from the converter writes SQL NULL into the issue column.
    _tmp = __converters.fromIssue(issueItem);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 3;
    // A null tempId matches no row, so the table is left unchanged.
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
      __preparedStmtOfUpdateIssueByTempId.release(_stmt);
    }
  }

  /**
   * issueId comes last in both the parameter list and the SQL, as the WHERE argument; the three
   * flags become 1 or 0 before binding.
   */
  @Override
  public void updateIssue(final IssueItem issueItem, final long dueDate,
      final boolean isCreatedByMe, final boolean isResolved, final boolean isAssignedToMe,
      final String issueId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateIssue.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = __converters.fromIssue(issueItem);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, dueDate);
    _argIndex = 3;
    final int _tmp_1;
    _tmp_1 = isCreatedByMe ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_1);
    _argIndex = 4;
    final int _tmp_2;
    _tmp_2 = isResolved ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_2);
    _argIndex = 5;
    final int _tmp_3;
    _tmp_3 = isAssignedToMe ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp_3);
    _argIndex = 6;
    if (issueId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, issueId);
    }
    __db.beginTransaction();
    try {
      // The affected-row count is ignored; an unknown issueId changes nothing and raises no error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateIssue.release(_stmt);
    }
  }

  /**
   * Every cached issue of a project; with no ORDER BY their order is whatever SQLite returns,
   * while the paged overload sorts by orderNumber.
   */
  @Override
  public List<IssueItem> getIssues(final String projectId) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        // Column 0 is issue, the only column selected.
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads the recent table, which is filled and cleared apart from OfflineIssue, so its results
   * need not match getIssues.
   */
  @Override
  public List<IssueItem> getRecentIssues(final String projectId) {
    final String _sql = "SELECT issue FROM OfflineIssueRecent WHERE projectId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the whole row rebuilt into an OfflineIssue, or null; column lookups by name throw if
   * the table lacks any of the ten columns.
   */
  @Override
  public OfflineIssue getIssue(final String issueId) {
    final String _sql = "SELECT * FROM OfflineIssue WHERE issueId = ?";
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
      final int _cursorIndexOfIssueId = CursorUtil.getColumnIndexOrThrow(_cursor, "issueId");
      final int _cursorIndexOfOrderNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNumber");
      final int _cursorIndexOfWorkspaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceName");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
      final int _cursorIndexOfDueDate = CursorUtil.getColumnIndexOrThrow(_cursor, "dueDate");
      final int _cursorIndexOfIsCreatedByMe = CursorUtil.getColumnIndexOrThrow(_cursor, "isCreatedByMe");
      final int _cursorIndexOfIsResolved = CursorUtil.getColumnIndexOrThrow(_cursor, "isResolved");
      final int _cursorIndexOfIsAssignedToMe = CursorUtil.getColumnIndexOrThrow(_cursor, "isAssignedToMe");
      final int _cursorIndexOfOfflineImages = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineImages");
      final OfflineIssue _result;
      // Only the first row is used; issueId is the key, so at most one row matches.
      if(_cursor.moveToFirst()) {
        final String _tmpIssueId;
        _tmpIssueId = _cursor.getString(_cursorIndexOfIssueId);
        final int _tmpOrderNumber;
        _tmpOrderNumber = _cursor.getInt(_cursorIndexOfOrderNumber);
        final String _tmpWorkspaceName;
        _tmpWorkspaceName = _cursor.getString(_cursorIndexOfWorkspaceName);
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final IssueItem _tmpIssue;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfIssue);
        _tmpIssue = __converters.toIssue(_tmp);
        final long _tmpDueDate;
        _tmpDueDate = _cursor.getLong(_cursorIndexOfDueDate);
        final boolean _tmpIsCreatedByMe;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsCreatedByMe);
        // Any non-zero stored value reads as true, matching the 1 or 0 written by the binders.
        _tmpIsCreatedByMe = _tmp_1 != 0;
        final boolean _tmpIsResolved;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsResolved);
        _tmpIsResolved = _tmp_2 != 0;
        final boolean _tmpIsAssignedToMe;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsAssignedToMe);
        _tmpIsAssignedToMe = _tmp_3 != 0;
        final ArrayList<Uri> _tmpOfflineImages;
        final String _tmp_4;
        _tmp_4 = _cursor.getString(_cursorIndexOfOfflineImages);
        _tmpOfflineImages = __converters.toUriList(_tmp_4);
        _result = new OfflineIssue(_tmpIssueId,_tmpOrderNumber,_tmpWorkspaceName,_tmpProjectId,_tmpIssue,_tmpDueDate,_tmpIsCreatedByMe,_tmpIsResolved,_tmpIsAssignedToMe,_tmpOfflineImages);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages of at most 50 issues in orderNumber order: offset 0 gives positions 1 to 50, offset 50
   * gives 51 to 100, and an offset at or past the row count gives an empty list. Rows that share
   * an orderNumber have no fixed order between them.
   */
  @Override
  public List<IssueItem> getIssues(final String projectId, final int offset) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? ORDER BY orderNumber LIMIT 50 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Issues whose isCreatedByMe column holds 1; no ORDER BY.
   */
  @Override
  public List<IssueItem> getCreatedByMe(final String projectId) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? AND isCreatedByMe = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same as getCreatedByMe but filtered on isAssignedToMe.
   */
  @Override
  public List<IssueItem> getAssignedToMe(final String projectId) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? AND isAssignedToMe = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Open issues created by me whose due date has passed: isResolved = 0 and dueDate between 1 and
   * timeNow inclusive. For timeNow 1000, dueDate 1000 qualifies, 1001 does not, and 0 never does.
   */
  @Override
  public List<IssueItem> getOpenedExpiredCreatedByMe(final String projectId, final long timeNow) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? AND isCreatedByMe = 1 AND isResolved = 0 AND dueDate > 0 AND dueDate <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    // timeNow is compared directly with stored dueDate values, so it must use the same unit and
    // epoch.
    _statement.bindLong(_argIndex, timeNow);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same due-date rule as getOpenedExpiredCreatedByMe but requires isCreatedByMe = 0, so the two
   * queries never return the same row.
   */
  @Override
  public List<IssueItem> getOpenedExpired(final String projectId, final long timeNow) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? AND isCreatedByMe = 0 AND isResolved = 0 AND dueDate > 0 AND dueDate <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeNow);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Expired open issues assigned to me; this filter is independent of isCreatedByMe, so a row here
   * can also appear in either of the two queries above.
   */
  @Override
  public List<IssueItem> getOpenedExpiredAssignedToMe(final String projectId, final long timeNow) {
    final String _sql = "SELECT issue FROM OfflineIssue WHERE projectId = ? AND isAssignedToMe = 1 AND isResolved = 0 AND dueDate > 0 AND dueDate <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (projectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, projectId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, timeNow);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<IssueItem> _result = new ArrayList<IssueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IssueItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toIssue(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
