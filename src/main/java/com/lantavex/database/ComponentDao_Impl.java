/*
 * Keeps a per-workspace cache of Asset objects, each stored as text in the asset column of an
 * OfflineComponent row beside its workspace name. Writes go through entity adapters keyed on the
 * integer id or through the shared delete-by-workspace statement, each inside its own transaction.
 * Both reads select only the asset column and order by id, so assets come back in ascending id
 * order; one returns every asset of a workspace, the other a page of at most 50 starting at a
 * given offset.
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
import com.lantavex.models.database.OfflineComponent;
import com.lantavex.models.responses.asset.Asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for OfflineComponent rows. The id is generated on insert, and queries read the asset
 * column only.
 */
@SuppressWarnings("unchecked")
public final class ComponentDao_Impl implements ComponentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineComponent> __insertionAdapterOfOfflineComponent;

  /**
   * Converts Asset to and from the text in the asset column, used by the binders and by both
   * readers.
   */
  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineComponent> __deletionAdapterOfOfflineComponent;

  private final EntityDeletionOrUpdateAdapter<OfflineComponent> __updateAdapterOfOfflineComponent;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ComponentDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineComponent = new EntityInsertionAdapter<OfflineComponent>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite assigns one; a non-zero id replaces
        // the row that already has it.
        return "INSERT OR REPLACE INTO `OfflineComponent` (`id`,`workspaceName`,`asset`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineComponent value) {
        stmt.bindLong(1, value.getId());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        final String _tmp;
        // A null from the converter stores SQL NULL in the asset column.
        _tmp = __converters.fromComponent(value.getAsset());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    this.__deletionAdapterOfOfflineComponent = new EntityDeletionOrUpdateAdapter<OfflineComponent>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches on id alone; workspaceName and asset of the passed object are not read.
        return "DELETE FROM `OfflineComponent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineComponent value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfOfflineComponent = new EntityDeletionOrUpdateAdapter<OfflineComponent>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `OfflineComponent` SET `id` = ?,`workspaceName` = ?,`asset` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineComponent value) {
        stmt.bindLong(1, value.getId());
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        final String _tmp;
        _tmp = __converters.fromComponent(value.getAsset());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        // The WHERE id comes from the same getter as SET id, so update rewrites workspaceName and
        // asset of an existing row and never changes its id.
        stmt.bindLong(4, value.getId());
      }
    };
    // Clears a whole workspace's cached assets in one statement, shared across calls.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineComponent WHERE workspaceName = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineComponent... offlineComponent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All components of one call commit together, or none do if any insert throws.
      __insertionAdapterOfOfflineComponent.insert(offlineComponent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineComponent offlineComponent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineComponent.handle(offlineComponent);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineComponent... offlineComponent) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineComponent.handleMultiple(offlineComponent);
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
    // A null workspaceName matches no row, since workspaceName = NULL is never true.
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
      // Released in finally so the shared statement is returned even when the delete throws.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Pages through a workspace 50 assets at a time in id order: offset 0 gives the first 50, offset
   * 50 the next 50, and an offset at or past the row count gives an empty list.
   */
  @Override
  public List<Asset> getComponents(final String workspaceName, final int offset) {
    final String _sql = "SELECT asset FROM OfflineComponent WHERE workspaceName = ? ORDER BY id LIMIT 50 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (workspaceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceName);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Asset _item;
        final String _tmp;
        // Index 0 is the asset column, the only one selected.
        _tmp = _cursor.getString(0);
        _item = __converters.toComponent(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Unpaged form of the query above: every asset of the workspace, in id order.
   */
  @Override
  public List<Asset> getComponents(final String workspaceName) {
    final String _sql = "SELECT asset FROM OfflineComponent WHERE workspaceName = ? ORDER BY id";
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
      final List<Asset> _result = new ArrayList<Asset>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Asset _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toComponent(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
