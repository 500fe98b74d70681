/*
 * Persists WorkSpaceItem objects in their table, one row per Id, and reads them all back. The
 * constructor prepares insert, delete and update statement holders, and each binds the item's
 * string getters by position. The write methods run those holders inside a transaction so a batch
 * commits or rolls back as a unit. getWorkspaces reads every row by column name and rebuilds each
 * item through its seven-argument constructor. The column list, the bind order and the constructor
 * argument order must therefore be changed together.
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

import com.lantavex.models.responses.workspaces.WorkSpaceItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for WorkSpaceItem rows, keyed by Id. The columns keep the JSON key names.
 */
@SuppressWarnings("unchecked")
public final class WorkspaceDao_Impl implements WorkspaceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<WorkSpaceItem> __insertionAdapterOfWorkSpaceItem;

  private final EntityDeletionOrUpdateAdapter<WorkSpaceItem> __deletionAdapterOfWorkSpaceItem;

  private final EntityDeletionOrUpdateAdapter<WorkSpaceItem> __updateAdapterOfWorkSpaceItem;

  public WorkspaceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkSpaceItem = new EntityInsertionAdapter<WorkSpaceItem>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting an item whose Id already exists overwrites that row instead
        // of failing. Unlike the user table, there is no nullif here, so the Id is stored exactly
        // as the item supplies it.
        return "INSERT OR REPLACE INTO `WorkSpaceItem` (`Id`,`ConnectTimeout`,`InitialCatalog`,`Name`,`PersistSecurityInfo`,`ServerInstance`,`UserName`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkSpaceItem value) {
        // Every field follows the same pattern: null binds SQL NULL, otherwise the text is bound
        // at the placeholder matching its place in the column list, from 1 for Id through 7 for
        // UserName.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getConnectTimeout() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConnectTimeout());
        }
        if (value.getInitialCatalog() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInitialCatalog());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getPersistSecurityInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPersistSecurityInfo());
        }
        if (value.getServerInstance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getServerInstance());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserName());
        }
      }
    };
    this.__deletionAdapterOfWorkSpaceItem = new EntityDeletionOrUpdateAdapter<WorkSpaceItem>(__db) {
      @Override
      public String createQuery() {
        // Only the Id identifies the row to remove. If the Id is null, the bound NULL fails the =
        // test and nothing is deleted.
        return "DELETE FROM `WorkSpaceItem` WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkSpaceItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfWorkSpaceItem = new EntityDeletionOrUpdateAdapter<WorkSpaceItem>(__db) {
      @Override
      public String createQuery() {
        // Eight placeholders: the seven SET values, then the Id again for the WHERE clause.
        // Because the Id is both set and matched from the same getter, an update can rewrite the
        // other columns but never moves a row to a new Id.
        return "UPDATE OR REPLACE `WorkSpaceItem` SET `Id` = ?,`ConnectTimeout` = ?,`InitialCatalog` = ?,`Name` = ?,`PersistSecurityInfo` = ?,`ServerInstance` = ?,`UserName` = ? WHERE `Id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkSpaceItem value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getConnectTimeout() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getConnectTimeout());
        }
        if (value.getInitialCatalog() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getInitialCatalog());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getPersistSecurityInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPersistSecurityInfo());
        }
        if (value.getServerInstance() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getServerInstance());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUserName());
        }
        // Bind 8 repeats the Id for the WHERE clause. A null Id here matches no row, so that
        // element's update has no effect.
        if (value.getId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getId());
        }
      }
    };
  }

  @Override
  public void insertAll(final WorkSpaceItem... workSpaceItem) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole array, so a failure on any element also undoes the rows
    // this call has already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkSpaceItem.insert(workSpaceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final WorkSpaceItem workSpaceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A missing row is not an error here; the transaction still commits with nothing removed.
      __deletionAdapterOfWorkSpaceItem.handle(workSpaceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WorkSpaceItem... workSpaceItem) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched by its own Id. Items with no matching row are skipped without
      // error while the rest still apply.
      __updateAdapterOfWorkSpaceItem.handleMultiple(workSpaceItem);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<WorkSpaceItem> getWorkspaces() {
    final String _sql = "SELECT * FROM WorkSpaceItem";
    // No arguments are bound, so the pooled query is acquired with a count of 0. It is released in
    // the finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, because SELECT * does not
      // promise an order. getColumnIndexOrThrow fails at once if the table lacks a column the
      // entity expects.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "Id");
      final int _cursorIndexOfConnectTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "ConnectTimeout");
      final int _cursorIndexOfInitialCatalog = CursorUtil.getColumnIndexOrThrow(_cursor, "InitialCatalog");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "Name");
      final int _cursorIndexOfPersistSecurityInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "PersistSecurityInfo");
      final int _cursorIndexOfServerInstance = CursorUtil.getColumnIndexOrThrow(_cursor, "ServerInstance");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
      // An empty table yields an empty list, not null. getCount only presizes the list.
      final List<WorkSpaceItem> _result = new ArrayList<WorkSpaceItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final WorkSpaceItem _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpConnectTimeout;
        _tmpConnectTimeout = _cursor.getString(_cursorIndexOfConnectTimeout);
        final String _tmpInitialCatalog;
        _tmpInitialCatalog = _cursor.getString(_cursorIndexOfInitialCatalog);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpPersistSecurityInfo;
        _tmpPersistSecurityInfo = _cursor.getString(_cursorIndexOfPersistSecurityInfo);
        final String _tmpServerInstance;
        _tmpServerInstance = _cursor.getString(_cursorIndexOfServerInstance);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        // The order is Id, ConnectTimeout, InitialCatalog, Name, PersistSecurityInfo,
        // ServerInstance, UserName. All seven are Strings, so swapping two still compiles but puts
        // values in the wrong fields.
        _item = new WorkSpaceItem(_tmpId,_tmpConnectTimeout,_tmpInitialCatalog,_tmpName,_tmpPersistSecurityInfo,_tmpServerInstance,_tmpUserName);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released, and both happen even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
