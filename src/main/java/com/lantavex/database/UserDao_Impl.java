/*
 * Stores and reads OfflineUser rows in a Room database, grouped by workspace name. The constructor
 * builds one statement holder per write operation, all tied to the same RoomDatabase. Each public
 * write method wraps its holder in a transaction, so a batch either commits or rolls back as a
 * whole. The User object is turned into a single string column by the shared Converters on every
 * write and turned back on read, so fromUser and toUser must stay inverses of each other.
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
import com.lantavex.models.User;
import com.lantavex.models.database.OfflineUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for OfflineUser rows. The id is generated on insert, and queries read the user column
 * only.
 */
@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineUser> __insertionAdapterOfOfflineUser;

  /**
   * One converter instance is shared by the insert and update binders and by getUsers, so the
   * stored form of a User comes from one place.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineUser> __deletionAdapterOfOfflineUser;

  private final EntityDeletionOrUpdateAdapter<OfflineUser> __updateAdapterOfOfflineUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineUser = new EntityInsertionAdapter<OfflineUser>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, which lets SQLite choose the key for a new row.
        // Any other id is kept, and OR REPLACE then overwrites the existing row with that id
        // instead of failing.
        return "INSERT OR REPLACE INTO `OfflineUser` (`id`,`workspaceName`,`user`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineUser value) {
        stmt.bindLong(1, value.getId());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        final String _tmp;
        // If the converter returns null, the column is stored as NULL rather than as text, and
        // getUsers later passes that null to toUser.
        _tmp = __converters.fromUser(value.getUser());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfOfflineUser = new EntityDeletionOrUpdateAdapter<OfflineUser>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineUser` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineUser value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfOfflineUser = new EntityDeletionOrUpdateAdapter<OfflineUser>(__db) {
      @Override
      public String createQuery() {
        // The id is written back to itself and also matched in the WHERE clause, which is why it
        // is bound twice, at 1 and at 4. An object whose id has no row changes nothing.
        return "UPDATE OR REPLACE `OfflineUser` SET `id` = ?,`workspaceName` = ?,`user` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineUser value) {
        stmt.bindLong(1, value.getId());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        final String _tmp;
        _tmp = __converters.fromUser(value.getUser());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        stmt.bindLong(4, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row for one workspace, not a single user. The statement is compiled once
        // and reused across calls through acquire and release.
        final String _query = "DELETE FROM OfflineUser WHERE workspaceName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineUser... offlineUser) {
    __db.assertNotSuspendingTransaction();
    // If any element of the array throws, setTransactionSuccessful is skipped and endTransaction
    // rolls back the whole batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineUser.insert(offlineUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineUser offlineUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineUser.handle(offlineUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineUser... offlineUser) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineUser.handleMultiple(offlineUser);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final String workspaceName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    int _argIndex = 1;
    // A null name binds SQL NULL, and workspaceName = NULL matches no row, so deleteAll(null)
    // deletes nothing.
    if (workspaceName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, workspaceName);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Releasing in finally hands the shared statement back even when the delete throws, so later
      // calls can acquire it again.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<User> getUsers(final String workspaceName) {
    final String _sql = "SELECT user FROM OfflineUser WHERE workspaceName = ?";
    // The pooled query is sized for one argument and is released in the finally block after the
    // cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // As in deleteAll, a null name matches no row and yields an empty list.
    if (workspaceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<User> _result = new ArrayList<User>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final User _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toUser(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
