/*
 * Dagger module that builds the one AppRepository instance, wiring AppRepositoryImpl to the
 * injected AppDataSource and AppDatabase.
 */
package com.lantavex.repository

import com.lantavex.database.AppDatabase
import com.lantavex.datasource.AppDataSource
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object RepositoryModule {

    @Provides
    @Singleton
    fun getRepository(
        appDataSource: AppDataSource, appDatabase: AppDatabase
    ): AppRepository {
        return AppRepositoryImpl(appDataSource, appDatabase)
    }
}
