/*
 * Implements AppDatabase on Room with thirteen entity tables plus Room's own room_master_table.
 * createOpenHelper wires a RoomOpenHelper delegate whose createAllTables, dropAllTables and
 * onValidateSchema must all describe the same tables and columns, and whose schema version and
 * identity hash decide whether an existing file is opened as is or migrated.
 * createInvalidationTracker watches the same thirteen tables so that observers hear of writes to
 * them, and clearAllTables empties them in one transaction. Each DAO getter builds its DAO at most
 * once, passing it this database, so every DAO shares one open helper and one tracker.
 */
package com.lantavex.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.room.util.TableInfo.ForeignKey;
import androidx.room.util.TableInfo.Index;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Callback;
import androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room database behind AppDatabase. createAllTables writes the schema of the entity classes, and
 * onValidateSchema rejects an opened file whose tables differ from it.
 */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field starts null and is set on the first call to its getter; volatile lets a thread
   * that skips the lock still see a fully built DAO written by another thread.
   */
  private volatile WorkspaceDao _workspaceDao;

  private volatile ProjectDao _projectDao;

  private volatile SpaceDao _spaceDao;

  private volatile LocationDao _locationDao;

  private volatile ComponentDao _componentDao;

  private volatile UserDao _userDao;

  private volatile CategoryGroupsDao _categoryGroupsDao;

  private volatile ChangeDao _changeDao;

  private volatile IssueDao _issueDao;

  private volatile IssueImagesDao _issueImagesDao;

  private volatile IssueDetailsDao _issueDetailsDao;

  private volatile SyncDao _syncDao;

  /**
   * RoomDatabase calls this while it is initialised with the configuration; the returned helper
   * runs the callback below when the file is created, upgraded and opened.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper gets this delegate with schema version 3 and, after it, two hash strings; the
    // first must equal the identity hash that createAllTables writes into room_master_table, and
    // on every open the stored value is compared against them. For a file at an older version it
    // runs the configured migrations between onPreMigrate and onValidateSchema plus onPostMigrate,
    // or, when none fit and destructive migration is allowed, calls dropAllTables and then
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Builds the schema on a new or destructively reset file; the names, types and NOT NULL
      // marks here must match onValidateSchema exactly, since the validator compares its
      // expectations against what these statements produce.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Name is the only entity column in the schema declared without NOT NULL; every other
        // column of all thirteen tables is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WorkSpaceItem` (`Id` TEXT NOT NULL, `ConnectTimeout` TEXT NOT NULL, `InitialCatalog` TEXT NOT NULL, `Name` TEXT, `PersistSecurityInfo` TEXT NOT NULL, `ServerInstance` TEXT NOT NULL, `UserName` TEXT NOT NULL, PRIMARY KEY(`Id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineSpace` (`spaceId` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `space` TEXT NOT NULL, PRIMARY KEY(`spaceId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineProject` (`projectId` TEXT NOT NULL, `workspaceName` TEXT NOT NULL, `name` TEXT NOT NULL, `project` TEXT NOT NULL, PRIMARY KEY(`projectId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineLocation` (`locationId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `location` TEXT NOT NULL, PRIMARY KEY(`locationId`))");
        // An INTEGER PRIMARY KEY AUTOINCREMENT id is assigned by SQLite when an insert gives none
        // and is never reused after a row is deleted; OfflineUser and OfflineChange use the same
        // form.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineComponent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workspaceName` TEXT NOT NULL, `asset` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `workspaceName` TEXT NOT NULL, `user` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineCategoryGroup` (`categoryId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `categoryGroups` TEXT NOT NULL, PRIMARY KEY(`categoryId`))");
        // OfflineChange rows are told apart only by the AUTOINCREMENT id, so the same tempId or
        // projectId may appear in many rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineChange` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tempId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `headerMap` TEXT NOT NULL, `issueJson` TEXT NOT NULL, `time` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT NOT NULL, `offlineImages` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineIssue` (`issueId` TEXT NOT NULL, `orderNumber` INTEGER NOT NULL, `workspaceName` TEXT NOT NULL, `projectId` TEXT NOT NULL, `issue` TEXT NOT NULL, `dueDate` INTEGER NOT NULL, `isCreatedByMe` INTEGER NOT NULL, `isResolved` INTEGER NOT NULL, `isAssignedToMe` INTEGER NOT NULL, `offlineImages` TEXT NOT NULL, PRIMARY KEY(`issueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineIssueDetails` (`projectId` TEXT NOT NULL, `priorities` TEXT NOT NULL, `statuses` TEXT NOT NULL, `categories` TEXT NOT NULL, `groupList` TEXT NOT NULL, `fieldTypeLists` TEXT NOT NULL, PRIMARY KEY(`projectId`))");
        // timeId is an INTEGER primary key without AUTOINCREMENT, so the inserting code supplies
        // it, and a repeated timeId collides with the row already stored under it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineIssueImages` (`timeId` INTEGER NOT NULL, `issueId` TEXT NOT NULL, `imageUriList` TEXT NOT NULL, PRIMARY KEY(`timeId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineIssueRecent` (`issueId` TEXT NOT NULL, `projectId` TEXT NOT NULL, `issue` TEXT NOT NULL, PRIMARY KEY(`issueId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncModel` (`name` TEXT NOT NULL, `lastUpdate` INTEGER NOT NULL, `totalCount` INTEGER NOT NULL, `syncCount` INTEGER NOT NULL, `isLoading` INTEGER NOT NULL, `isChecked` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Room's bookkeeping table lies outside the entity tables: dropAllTables leaves it in
        // place and clearAllTables never empties it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 overwrites an earlier hash instead of adding a
        // second row, so the table always holds one row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf895c470167fd2a3e90d6e945b4752a')");
      }

      // Drops the thirteen entity tables but not room_master_table, whose row createAllTables
      // replaces right after; IF EXISTS lets this run on a file where some tables were never
      // created.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `WorkSpaceItem`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineSpace`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineProject`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineLocation`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineComponent`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineUser`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineCategoryGroup`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineChange`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineIssue`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineIssueDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineIssueImages`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineIssueRecent`");
        _db.execSQL("DROP TABLE IF EXISTS `SyncModel`");
        // mCallbacks holds the callbacks registered on the builder and may be null, hence the
        // check; each callback hears of the destructive migration only after the tables are gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // RoomOpenHelper calls this on a new file after createAllTables has built the schema and
      // stored the identity hash, so callbacks see finished tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open connection on RoomDatabase before the tracker and the callbacks use it.
        mDatabase = _db;
        // Prepares the invalidation tracker on this connection; it comes before the user callbacks
        // so the tracker is ready by the time they see the open database.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migration steps and drops the content-sync triggers Room keeps for FTS tables;
      // createAllTables defines no FTS table, so on this schema it normally finds nothing to drop.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because, with no FTS tables in this schema, there are no sync triggers to
      // restore after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table in turn, reads the actual one from the file
      // and returns an invalid result at the first mismatch, so later tables go unchecked and the
      // message names only that table. RoomOpenHelper calls this after migrations and throws on an
      // invalid result, so a migration that leaves a column out stops the file from opening.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The capacity 7 equals the column count; each Column takes name, declared type, notNull,
        // position in the primary key (1 for the first key column, 0 for a column outside the
        // key), default value and origin.
        final HashMap<String, TableInfo.Column> _columnsWorkSpaceItem = new HashMap<String, TableInfo.Column>(7);
        _columnsWorkSpaceItem.put("Id", new TableInfo.Column("Id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSpaceItem.put("ConnectTimeout", new TableInfo.Column("ConnectTimeout", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSpaceItem.put("InitialCatalog", new TableInfo.Column("InitialCatalog", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is false here to match the Name column created without NOT NULL; set to true,
        // every migrated file would fail validation on this table.
        _columnsWorkSpaceItem.put("Name", new TableInfo.Column("Name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSpaceItem.put("PersistSecurityInfo", new TableInfo.Column("PersistSecurityInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSpaceItem.put("ServerInstance", new TableInfo.Column("ServerInstance", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkSpaceItem.put("UserName", new TableInfo.Column("UserName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the table declares no foreign keys or indices, and equals
        // compares these sets too, so adding an index in createAllTables alone would fail
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkSpaceItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkSpaceItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkSpaceItem = new TableInfo("WorkSpaceItem", _columnsWorkSpaceItem, _foreignKeysWorkSpaceItem, _indicesWorkSpaceItem);
        final TableInfo _existingWorkSpaceItem = TableInfo.read(_db, "WorkSpaceItem");
        // equals compares table name, columns, foreign keys and indices; column order does not
        // count, but a change in nullability, primary key position or type affinity does.
        if (! _infoWorkSpaceItem.equals(_existingWorkSpaceItem)) {
          // The message pairs the table with its entity class and prints both layouts, and it
          // becomes the text of the exception RoomOpenHelper throws.
          return new RoomOpenHelper.ValidationResult(false, "WorkSpaceItem(com.lantavex.models.responses.workspaces.WorkSpaceItem).\n"
                  + " Expected:\n" + _infoWorkSpaceItem + "\n"
                  + " Found:\n" + _existingWorkSpaceItem);
        }
        // Keyed by spaceId alone, so there is one row per space; workspaceName has no index or
        // unique mark, so filtering on it reads the whole table.
        final HashMap<String, TableInfo.Column> _columnsOfflineSpace = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineSpace.put("spaceId", new TableInfo.Column("spaceId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineSpace.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineSpace.put("space", new TableInfo.Column("space", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineSpace = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineSpace = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineSpace = new TableInfo("OfflineSpace", _columnsOfflineSpace, _foreignKeysOfflineSpace, _indicesOfflineSpace);
        final TableInfo _existingOfflineSpace = TableInfo.read(_db, "OfflineSpace");
        if (! _infoOfflineSpace.equals(_existingOfflineSpace)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineSpace(com.lantavex.models.database.OfflineSpace).\n"
                  + " Expected:\n" + _infoOfflineSpace + "\n"
                  + " Found:\n" + _existingOfflineSpace);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineProject = new HashMap<String, TableInfo.Column>(4);
        _columnsOfflineProject.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineProject.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineProject.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineProject.put("project", new TableInfo.Column("project", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineProject = new TableInfo("OfflineProject", _columnsOfflineProject, _foreignKeysOfflineProject, _indicesOfflineProject);
        final TableInfo _existingOfflineProject = TableInfo.read(_db, "OfflineProject");
        if (! _infoOfflineProject.equals(_existingOfflineProject)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineProject(com.lantavex.models.database.OfflineProject).\n"
                  + " Expected:\n" + _infoOfflineProject + "\n"
                  + " Found:\n" + _existingOfflineProject);
        }
        // projectId here is a plain column with no foreign key to OfflineProject, so deleting a
        // project row leaves its location rows in place.
        final HashMap<String, TableInfo.Column> _columnsOfflineLocation = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineLocation.put("locationId", new TableInfo.Column("locationId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineLocation.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineLocation.put("location", new TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLocation = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineLocation = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineLocation = new TableInfo("OfflineLocation", _columnsOfflineLocation, _foreignKeysOfflineLocation, _indicesOfflineLocation);
        final TableInfo _existingOfflineLocation = TableInfo.read(_db, "OfflineLocation");
        if (! _infoOfflineLocation.equals(_existingOfflineLocation)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineLocation(com.lantavex.models.database.OfflineLocation).\n"
                  + " Expected:\n" + _infoOfflineLocation + "\n"
                  + " Found:\n" + _existingOfflineLocation);
        }
        // The AUTOINCREMENT keyword is not part of what TableInfo records, so this check would not
        // notice if a migration rebuilt id without it.
        final HashMap<String, TableInfo.Column> _columnsOfflineComponent = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineComponent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineComponent.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineComponent.put("asset", new TableInfo.Column("asset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineComponent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineComponent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineComponent = new TableInfo("OfflineComponent", _columnsOfflineComponent, _foreignKeysOfflineComponent, _indicesOfflineComponent);
        final TableInfo _existingOfflineComponent = TableInfo.read(_db, "OfflineComponent");
        if (! _infoOfflineComponent.equals(_existingOfflineComponent)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineComponent(com.lantavex.models.database.OfflineComponent).\n"
                  + " Expected:\n" + _infoOfflineComponent + "\n"
                  + " Found:\n" + _existingOfflineComponent);
        }
        final HashMap<String, TableInfo.Column> _columnsOfflineUser = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineUser.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineUser.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineUser.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineUser = new TableInfo("OfflineUser", _columnsOfflineUser, _foreignKeysOfflineUser, _indicesOfflineUser);
        final TableInfo _existingOfflineUser = TableInfo.read(_db, "OfflineUser");
        if (! _infoOfflineUser.equals(_existingOfflineUser)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineUser(com.lantavex.models.database.OfflineUser).\n"
                  + " Expected:\n" + _infoOfflineUser + "\n"
                  + " Found:\n" + _existingOfflineUser);
        }
        // Keyed by categoryId rather than projectId, so one project can have several rows here.
        final HashMap<String, TableInfo.Column> _columnsOfflineCategoryGroup = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineCategoryGroup.put("categoryId", new TableInfo.Column("categoryId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineCategoryGroup.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineCategoryGroup.put("categoryGroups", new TableInfo.Column("categoryGroups", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineCategoryGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineCategoryGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineCategoryGroup = new TableInfo("OfflineCategoryGroup", _columnsOfflineCategoryGroup, _foreignKeysOfflineCategoryGroup, _indicesOfflineCategoryGroup);
        final TableInfo _existingOfflineCategoryGroup = TableInfo.read(_db, "OfflineCategoryGroup");
        if (! _infoOfflineCategoryGroup.equals(_existingOfflineCategoryGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineCategoryGroup(com.lantavex.models.database.OfflineCategoryGroup).\n"
                  + " Expected:\n" + _infoOfflineCategoryGroup + "\n"
                  + " Found:\n" + _existingOfflineCategoryGroup);
        }
        // Nine columns: id and time are INTEGER and the other seven are TEXT, all NOT NULL, so
        // each inserted change must carry every value.
        final HashMap<String, TableInfo.Column> _columnsOfflineChange = new HashMap<String, TableInfo.Column>(9);
        _columnsOfflineChange.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("tempId", new TableInfo.Column("tempId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("headerMap", new TableInfo.Column("headerMap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("issueJson", new TableInfo.Column("issueJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineChange.put("offlineImages", new TableInfo.Column("offlineImages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineChange = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineChange = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineChange = new TableInfo("OfflineChange", _columnsOfflineChange, _foreignKeysOfflineChange, _indicesOfflineChange);
        final TableInfo _existingOfflineChange = TableInfo.read(_db, "OfflineChange");
        if (! _infoOfflineChange.equals(_existingOfflineChange)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineChange(com.lantavex.models.database.OfflineChange).\n"
                  + " Expected:\n" + _infoOfflineChange + "\n"
                  + " Found:\n" + _existingOfflineChange);
        }
        // Ten columns: orderNumber, dueDate and the three is-prefixed columns are INTEGER, and the
        // rest are TEXT keyed by issueId.
        final HashMap<String, TableInfo.Column> _columnsOfflineIssue = new HashMap<String, TableInfo.Column>(10);
        _columnsOfflineIssue.put("issueId", new TableInfo.Column("issueId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("orderNumber", new TableInfo.Column("orderNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("workspaceName", new TableInfo.Column("workspaceName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("issue", new TableInfo.Column("issue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("dueDate", new TableInfo.Column("dueDate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("isCreatedByMe", new TableInfo.Column("isCreatedByMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("isResolved", new TableInfo.Column("isResolved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("isAssignedToMe", new TableInfo.Column("isAssignedToMe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssue.put("offlineImages", new TableInfo.Column("offlineImages", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineIssue = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineIssue = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineIssue = new TableInfo("OfflineIssue", _columnsOfflineIssue, _foreignKeysOfflineIssue, _indicesOfflineIssue);
        final TableInfo _existingOfflineIssue = TableInfo.read(_db, "OfflineIssue");
        if (! _infoOfflineIssue.equals(_existingOfflineIssue)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineIssue(com.lantavex.models.database.OfflineIssue).\n"
                  + " Expected:\n" + _infoOfflineIssue + "\n"
                  + " Found:\n" + _existingOfflineIssue);
        }
        // Keyed by projectId, so this table holds at most one row per project.
        final HashMap<String, TableInfo.Column> _columnsOfflineIssueDetails = new HashMap<String, TableInfo.Column>(6);
        _columnsOfflineIssueDetails.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueDetails.put("priorities", new TableInfo.Column("priorities", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueDetails.put("statuses", new TableInfo.Column("statuses", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueDetails.put("categories", new TableInfo.Column("categories", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueDetails.put("groupList", new TableInfo.Column("groupList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueDetails.put("fieldTypeLists", new TableInfo.Column("fieldTypeLists", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineIssueDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineIssueDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineIssueDetails = new TableInfo("OfflineIssueDetails", _columnsOfflineIssueDetails, _foreignKeysOfflineIssueDetails, _indicesOfflineIssueDetails);
        final TableInfo _existingOfflineIssueDetails = TableInfo.read(_db, "OfflineIssueDetails");
        if (! _infoOfflineIssueDetails.equals(_existingOfflineIssueDetails)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineIssueDetails(com.lantavex.models.database.OfflineIssueDetails).\n"
                  + " Expected:\n" + _infoOfflineIssueDetails + "\n"
                  + " Found:\n" + _existingOfflineIssueDetails);
        }
        // issueId is not unique here, so one issue can have several image rows, each with its own
        // timeId.
        final HashMap<String, TableInfo.Column> _columnsOfflineIssueImages = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineIssueImages.put("timeId", new TableInfo.Column("timeId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueImages.put("issueId", new TableInfo.Column("issueId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueImages.put("imageUriList", new TableInfo.Column("imageUriList", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineIssueImages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineIssueImages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineIssueImages = new TableInfo("OfflineIssueImages", _columnsOfflineIssueImages, _foreignKeysOfflineIssueImages, _indicesOfflineIssueImages);
        final TableInfo _existingOfflineIssueImages = TableInfo.read(_db, "OfflineIssueImages");
        if (! _infoOfflineIssueImages.equals(_existingOfflineIssueImages)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineIssueImages(com.lantavex.models.database.OfflineIssueImages).\n"
                  + " Expected:\n" + _infoOfflineIssueImages + "\n"
                  + " Found:\n" + _existingOfflineIssueImages);
        }
        // Uses the same issueId key as OfflineIssue but is a separate table, so an issue can be
        // present in one and absent from the other.
        final HashMap<String, TableInfo.Column> _columnsOfflineIssueRecent = new HashMap<String, TableInfo.Column>(3);
        _columnsOfflineIssueRecent.put("issueId", new TableInfo.Column("issueId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueRecent.put("projectId", new TableInfo.Column("projectId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineIssueRecent.put("issue", new TableInfo.Column("issue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineIssueRecent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineIssueRecent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineIssueRecent = new TableInfo("OfflineIssueRecent", _columnsOfflineIssueRecent, _foreignKeysOfflineIssueRecent, _indicesOfflineIssueRecent);
        final TableInfo _existingOfflineIssueRecent = TableInfo.read(_db, "OfflineIssueRecent");
        if (! _infoOfflineIssueRecent.equals(_existingOfflineIssueRecent)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineIssueRecent(com.lantavex.models.database.OfflineIssueRecent).\n"
                  + " Expected:\n" + _infoOfflineIssueRecent + "\n"
                  + " Found:\n" + _existingOfflineIssueRecent);
        }
        // Keyed by name, so each named sync entry has one row; the other five columns are INTEGER.
        final HashMap<String, TableInfo.Column> _columnsSyncModel = new HashMap<String, TableInfo.Column>(6);
        _columnsSyncModel.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModel.put("lastUpdate", new TableInfo.Column("lastUpdate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModel.put("totalCount", new TableInfo.Column("totalCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModel.put("syncCount", new TableInfo.Column("syncCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModel.put("isLoading", new TableInfo.Column("isLoading", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncModel.put("isChecked", new TableInfo.Column("isChecked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncModel = new TableInfo("SyncModel", _columnsSyncModel, _foreignKeysSyncModel, _indicesSyncModel);
        final TableInfo _existingSyncModel = TableInfo.read(_db, "SyncModel");
        if (! _infoSyncModel.equals(_existingSyncModel)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncModel(com.lantavex.models.SyncModel).\n"
                  + " Expected:\n" + _infoSyncModel + "\n"
                  + " Found:\n" + _existingSyncModel);
        }
        // Reached only when all thirteen tables matched their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cf895c470167fd2a3e90d6e945b4752a", "ae6ab9ac1013e3084caa923f81bda262");
    // The file name comes from the configuration, where a null name means an in-memory database;
    // the callback is the RoomOpenHelper built above, which passes create, upgrade and open events
    // to the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory in the configuration picks the SQLite implementation that backs the helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both maps are empty because the schema has no FTS shadow tables and no views; the thirteen
   * names must match createAllTables, since writes to a table left out here are not reported to
   * observers.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "WorkSpaceItem","OfflineSpace","OfflineProject","OfflineLocation","OfflineComponent","OfflineUser","OfflineCategoryGroup","OfflineChange","OfflineIssue","OfflineIssueDetails","OfflineIssueImages","OfflineIssueRecent","SyncModel");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    // Gets a writable connection, opening the file first if needed.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All thirteen DELETEs share one transaction: if any fails, setTransactionSuccessful is
      // skipped and endTransaction rolls them all back, so the tables are never left partly
      // cleared.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `WorkSpaceItem`");
      _db.execSQL("DELETE FROM `OfflineSpace`");
      _db.execSQL("DELETE FROM `OfflineProject`");
      _db.execSQL("DELETE FROM `OfflineLocation`");
      _db.execSQL("DELETE FROM `OfflineComponent`");
      _db.execSQL("DELETE FROM `OfflineUser`");
      _db.execSQL("DELETE FROM `OfflineCategoryGroup`");
      _db.execSQL("DELETE FROM `OfflineChange`");
      _db.execSQL("DELETE FROM `OfflineIssue`");
      _db.execSQL("DELETE FROM `OfflineIssueDetails`");
      _db.execSQL("DELETE FROM `OfflineIssueImages`");
      _db.execSQL("DELETE FROM `OfflineIssueRecent`");
      _db.execSQL("DELETE FROM `SyncModel`");
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and failure alike, so the transaction always ends before the cleanup
      // steps.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so when clearAllTables is called within an outer
      // transaction the file is not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: the unlocked read returns an existing DAO cheaply, and the second null
   * test inside synchronized stops two threads that both saw null from building two instances.
   */
  @Override
  public WorkspaceDao workspaceDao() {
    if (_workspaceDao != null) {
      return _workspaceDao;
    } else {
      synchronized(this) {
        if(_workspaceDao == null) {
          _workspaceDao = new WorkspaceDao_Impl(this);
        }
        return _workspaceDao;
      }
    }
  }

  /**
   * All twelve getters lock on this database object, so first-time creation of one DAO briefly
   * blocks first-time creation of any other.
   */
  @Override
  public ProjectDao projectDao() {
    if (_projectDao != null) {
      return _projectDao;
    } else {
      synchronized(this) {
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  @Override
  public SpaceDao spaceDao() {
    if (_spaceDao != null) {
      return _spaceDao;
    } else {
      synchronized(this) {
        if(_spaceDao == null) {
          _spaceDao = new SpaceDao_Impl(this);
        }
        return _spaceDao;
      }
    }
  }

  @Override
  public LocationDao locationDao() {
    if (_locationDao != null) {
      return _locationDao;
    } else {
      synchronized(this) {
        if(_locationDao == null) {
          _locationDao = new LocationDao_Impl(this);
        }
        return _locationDao;
      }
    }
  }

  @Override
  public ComponentDao componentDao() {
    if (_componentDao != null) {
      return _componentDao;
    } else {
      synchronized(this) {
        if(_componentDao == null) {
          _componentDao = new ComponentDao_Impl(this);
        }
        return _componentDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public CategoryGroupsDao categoryGroupsDao() {
    if (_categoryGroupsDao != null) {
      return _categoryGroupsDao;
    } else {
      synchronized(this) {
        if(_categoryGroupsDao == null) {
          _categoryGroupsDao = new CategoryGroupsDao_Impl(this);
        }
        return _categoryGroupsDao;
      }
    }
  }

  /**
   * The getter never checks whether the database is open; after close it still returns the cached
   * DAO.
   */
  @Override
  public ChangeDao changeDao() {
    if (_changeDao != null) {
      return _changeDao;
    } else {
      synchronized(this) {
        if(_changeDao == null) {
          _changeDao = new ChangeDao_Impl(this);
        }
        return _changeDao;
      }
    }
  }

  @Override
  public IssueDao issueDao() {
    if (_issueDao != null) {
      return _issueDao;
    } else {
      synchronized(this) {
        if(_issueDao == null) {
          _issueDao = new IssueDao_Impl(this);
        }
        return _issueDao;
      }
    }
  }

  @Override
  public IssueImagesDao issueImagesDao() {
    if (_issueImagesDao != null) {
      return _issueImagesDao;
    } else {
      synchronized(this) {
        if(_issueImagesDao == null) {
          _issueImagesDao = new IssueImagesDao_Impl(this);
        }
        return _issueImagesDao;
      }
    }
  }

  @Override
  public IssueDetailsDao issueDetailsDao() {
    if (_issueDetailsDao != null) {
      return _issueDetailsDao;
    } else {
      synchronized(this) {
        if(_issueDetailsDao == null) {
          _issueDetailsDao = new IssueDetailsDao_Impl(this);
        }
        return _issueDetailsDao;
      }
    }
  }

  /**
   * No code in this class resets a DAO field, so each DAO lives as long as this database object
   * and every call returns the same instance.
   */
  @Override
  public SyncDao syncDao() {
    if (_syncDao != null) {
      return _syncDao;
    } else {
      synchronized(this) {
        if(_syncDao == null) {
          _syncDao = new SyncDao_Impl(this);
        }
        return _syncDao;
      }
    }
  }
}
