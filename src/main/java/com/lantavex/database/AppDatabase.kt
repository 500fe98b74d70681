/*
 * Declares the app's single Room database: its entity tables, the converters used for custom
 * column types, and one accessor per DAO. The companion keeps the Application given to init and
 * builds the database lazily, once, on the first invoke(). init must run before the first
 * invoke(). Otherwise the lateinit field throws UninitializedPropertyAccessException.
 */
package com.lantavex.database

import android.app.Application
import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

import com.lantavex.database.converters.Converters
import com.lantavex.models.SyncModel
import com.lantavex.models.database.OfflineCategoryGroup
import com.lantavex.models.database.OfflineChange
import com.lantavex.models.database.OfflineComponent
import com.lantavex.models.database.OfflineIssue
import com.lantavex.models.database.OfflineIssueDetails
import com.lantavex.models.database.OfflineIssueImages
import com.lantavex.models.database.OfflineIssueRecent
import com.lantavex.models.database.OfflineLocation
import com.lantavex.models.database.OfflineProject
import com.lantavex.models.database.OfflineSpace
import com.lantavex.models.database.OfflineUser
import com.lantavex.models.responses.workspaces.WorkSpaceItem

/**
 * There are no migrations. Because the builder uses fallbackToDestructiveMigration, a change of
 * version on an existing install drops and recreates the tables, and all offline data is lost.
 */
@Database(
        entities = [
            WorkSpaceItem::class,
            OfflineSpace::class,
            OfflineProject::class,
            OfflineLocation::class,
            OfflineComponent::class,
            OfflineUser::class,
            OfflineCategoryGroup::class,
            OfflineChange::class,
            OfflineIssue::class,
            OfflineIssueDetails::class,
            OfflineIssueImages::class,
            OfflineIssueRecent::class,
            SyncModel::class,
                  ],
        version = 3, exportSchema = false
)

/**
 * Room uses these converters to store model objects in columns.
 */
@TypeConverters(value = [Converters::class])
abstract class AppDatabase : RoomDatabase() {

    /**
     * Twelve DAOs cover the thirteen entities. The recent-issue table is read and written through
     * issueDao.
     */
    abstract fun workspaceDao(): WorkspaceDao
    abstract fun projectDao(): ProjectDao
    abstract fun spaceDao(): SpaceDao
    abstract fun locationDao(): LocationDao
    abstract fun componentDao(): ComponentDao
    abstract fun userDao(): UserDao
    abstract fun categoryGroupsDao(): CategoryGroupsDao
    abstract fun changeDao(): ChangeDao
    abstract fun issueDao(): IssueDao
    abstract fun issueImagesDao(): IssueImagesDao
    abstract fun issueDetailsDao(): IssueDetailsDao
    abstract fun syncDao(): SyncDao

    // holds the reference to application for building our offline database
    companion object {

        /**
         * Written only by init. buildDatabase reads it inside the lock.
         */
        private lateinit var application: Application

        @Volatile
        private var instance: AppDatabase? = null

        private val lock = Any()

        fun init(application: Application) {
            this.application = application
        }

        /**
         * Uses double-checked locking. The first null check avoids taking the lock once the
         * database exists, and the second check inside the lock stops two threads that raced past
         * the first check from building it twice.
         */
        operator fun invoke(): AppDatabase {
            return instance
                    ?: synchronized(lock) {
                        instance
                                ?: buildDatabase(application = application).also {
                                    instance = it
                                }
                    }
        }

        private fun buildDatabase(application: Context): AppDatabase {
            // Uses the application context so the database does not hold on to an Activity. The
            // file name is fixed, so every call opens the same file.
            return Room.databaseBuilder(application.applicationContext, AppDatabase::class.java, "lantavex_data_v1.db").fallbackToDestructiveMigration().build()
        }
    }
}
