/*
 * Stores a project's offline locations in the OfflineLocation table, one row per locationId, with
 * the owning projectId and the Location object serialized to a string by Converters. The insert,
 * delete and update adapters built in the constructor all key rows by locationId. deleteAll and
 * getLocations select by projectId instead, so they act on a whole project at once. Each write
 * runs in its own Room transaction. getLocations reads only the serialized column and decodes it
 * back into Location objects.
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
import com.lantavex.models.database.OfflineLocation;
import com.lantavex.models.responses.issues.Location;

import java.util.ArrayList;
import java.util.List;

public final class LocationDao_Impl implements LocationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineLocation> __insertionAdapterOfOfflineLocation;

  private final Converters __converters = new Converters();

  private final EntityDeletionOrUpdateAdapter<OfflineLocation> __deletionAdapterOfOfflineLocation;

  private final EntityDeletionOrUpdateAdapter<OfflineLocation> __updateAdapterOfOfflineLocation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LocationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineLocation = new EntityInsertionAdapter<OfflineLocation>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a location synced again under the same locationId overwrite its row
        // instead of failing or adding a second one.
        return "INSERT OR REPLACE INTO `OfflineLocation` (`locationId`,`projectId`,`location`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLocation value) {
        if (value.getLocationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocationId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        final String _tmp;
        // fromLocation serializes the whole Location into one text column; a null result is stored
        // as SQL NULL.
        _tmp = __converters.fromLocation(value.getLocation());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
      }
    };
    // Deletes by locationId alone; other locations of the same project are untouched.
    this.__deletionAdapterOfOfflineLocation = new EntityDeletionOrUpdateAdapter<OfflineLocation>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineLocation` WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLocation value) {
        if (value.getLocationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocationId());
        }
      }
    };
    this.__updateAdapterOfOfflineLocation = new EntityDeletionOrUpdateAdapter<OfflineLocation>(__db) {
      @Override
      public String createQuery() {
        // locationId is bound at placeholders 1 and 4, so the key stays the same and only
        // projectId and location change. projectId is not in the WHERE clause, so an update can
        // move a row to another project.
        return "UPDATE OR ABORT `OfflineLocation` SET `locationId` = ?,`projectId` = ?,`location` = ? WHERE `locationId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLocation value) {
        if (value.getLocationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getLocationId());
        }
        if (value.getProjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProjectId());
        }
        final String _tmp;
        _tmp = __converters.fromLocation(value.getLocation());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getLocationId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getLocationId());
        }
      }
    };
    // Unlike the entity adapters, this statement matches on projectId, so one call removes every
    // location of that project. A null projectId makes the clause projectId = NULL, which removes
    // nothing.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM OfflineLocation WHERE projectId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final OfflineLocation... offlineLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfOfflineLocation.insert(offlineLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineLocation offlineLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfOfflineLocation.handle(offlineLocation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final OfflineLocation... offlineLocation) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfOfflineLocation.handleMultiple(offlineLocation);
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
   * Returns only the decoded Location objects for the project, not the OfflineLocation entities,
   * so locationId is not visible to callers; no match gives an empty list.
   */
  @Override
  public List<Location> getLocations(final String projectId) {
    final String _sql = "SELECT location FROM OfflineLocation where projectId = ?";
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
      final List<Location> _result = new ArrayList<Location>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Location _item;
        final String _tmp;
        // Index 0 is location, the only column the query selects, so no lookup by name is needed.
        _tmp = _cursor.getString(0);
        // A NULL location column reaches toLocation as null, so what the list holds for such a row
        // depends on that converter.
        _item = __converters.toLocation(_tmp);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
