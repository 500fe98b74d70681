/*
 * Persists OfflineProject rows in SQLite and reads them back one workspace at a time. The
 * constructor builds three adapters that bind an entity's fields to SQL placeholders. insertAll,
 * delete and update each wrap one adapter call in a transaction. The readers bind workspaceName,
 * run a query through DBUtil and turn the stored project string back into a ProjectItem with the
 * shared Converters instance. Because `= NULL` never matches in SQL, a null workspaceName makes
 * every read return an empty list.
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

import com.lantavex.database.converters.Converters;
import com.lantavex.models.database.OfflineProject;
import com.lantavex.models.responses.project.ProjectItem;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ProjectDao_Impl implements ProjectDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineProject> __insertionAdapterOfOfflineProject;

  private final EntityDeletionOrUpdateAdapter<OfflineProject> __deletionAdapterOfOfflineProject;

  private final EntityDeletionOrUpdateAdapter<OfflineProject> __updateAdapterOfOfflineProject;

  /**
   * Shared by the insert and update binders and by all three readers, so a ProjectItem is written
   * with fromProject and read with toProject on the same converter.
   */
  private final Converters __converters = new Converters();

  public ProjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineProject = new EntityInsertionAdapter<OfflineProject>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means an inserted project that conflicts with an existing row overwrites it
        // instead of failing. The four placeholders are filled by bind below in this column order.
        return "INSERT OR REPLACE INTO `OfflineProject` (`projectId`,`workspaceName`,`name`,`project`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineProject value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        // The nested ProjectItem is stored as a single string column; a null result from
        // fromProject is stored as SQL NULL.
        final String _tmp = __converters.fromProject(value.getProject());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
      }
    };
    this.__deletionAdapterOfOfflineProject = new EntityDeletionOrUpdateAdapter<OfflineProject>(__db) {
      @Override
      public String createQuery() {
        // Only projectId is bound, so the other fields of the passed entity play no part; a null
        // id matches no row and nothing is deleted.
        return "DELETE FROM `OfflineProject` WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineProject value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
      }
    };
    this.__updateAdapterOfOfflineProject = new EntityDeletionOrUpdateAdapter<OfflineProject>(__db) {
      @Override
      public String createQuery() {
        // projectId fills both SET slot 1 and WHERE slot 5 from the same getter, so the id of the
        // row never changes. An entity whose id matches no row changes nothing and raises no
        // error. OR ABORT makes a constraint violation throw.
        return "UPDATE OR ABORT `OfflineProject` SET `projectId` = ?,`workspaceName` = ?,`name` = ?,`project` = ? WHERE `projectId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineProject value) {
        if (value.getProjectId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getProjectId());
        }
        if (value.getWorkspaceName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getWorkspaceName());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        final String _tmp = __converters.fromProject(value.getProject());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // Slot 5 feeds the WHERE clause and picks the row to overwrite.
        if (value.getProjectId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProjectId());
        }
      }
    };
  }

  @Override
  public void insertAll(final OfflineProject... offlineProject) {
    __db.assertNotSuspendingTransaction();
    // All entities in the varargs go in inside one transaction. If any insert throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally rolls the whole batch
    // back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineProject.insert(offlineProject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineProject offlineProject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the one entity and runs the delete on it.
      __deletionAdapterOfOfflineProject.handle(offlineProject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineProject... offlineProject) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity. An abort on any of them throws before
      // setTransactionSuccessful, so updates made earlier in the same call are rolled back too.
      __updateAdapterOfOfflineProject.handleMultiple(offlineProject);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<OfflineProject> getOfflineProjects(final String workspaceName) {
    final String _sql = "SELECT * FROM OfflineProject where workspaceName = ?";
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
      // Column indexes are looked up by name once, before the loop, so the order in which SELECT *
      // returns columns does not matter; a missing column throws.
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfWorkspaceName = CursorUtil.getColumnIndexOrThrow(_cursor, "workspaceName");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfProject = CursorUtil.getColumnIndexOrThrow(_cursor, "project");
      // Sized to the row count up front, so the list never grows while rows are added.
      final List<OfflineProject> _result = new ArrayList<OfflineProject>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OfflineProject _item;
        final String _tmpProjectId;
        _tmpProjectId = _cursor.getString(_cursorIndexOfProjectId);
        final String _tmpWorkspaceName;
        _tmpWorkspaceName = _cursor.getString(_cursorIndexOfWorkspaceName);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final ProjectItem _tmpProject;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfProject);
        // Rebuilds the ProjectItem from the stored string; an entity is constructed for every row,
        // whatever that string holds.
        _tmpProject = __converters.toProject(_tmp);
        _item = new OfflineProject(_tmpProjectId,_tmpWorkspaceName,_tmpName,_tmpProject);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the pooled query runs even when mapping throws; a
      // released query must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ProjectItem> getProjects(final String workspaceName) {
    // Only the project column is selected, which is why each value is read from cursor index 0.
    final String _sql = "SELECT project FROM OfflineProject where workspaceName = ? ORDER BY projectId";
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
      final List<ProjectItem> _result = new ArrayList<ProjectItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProjectItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toProject(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ProjectItem> getProjects(final String workspaceName, final int offset) {
    // Returns pages of at most 50 rows, sorted by id. Offset counts rows, not pages: offset 100
    // yields rows 101 to 150, and an offset past the end yields an empty list.
    final String _sql = "SELECT project FROM OfflineProject where workspaceName = ? ORDER BY projectId LIMIT 50 OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (workspaceName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, workspaceName);
    }
    _argIndex = 2;
    // The second placeholder takes the int offset widened to a long.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<ProjectItem> _result = new ArrayList<ProjectItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ProjectItem _item;
        final String _tmp;
        _tmp = _cursor.getString(0);
        _item = __converters.toProject(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
