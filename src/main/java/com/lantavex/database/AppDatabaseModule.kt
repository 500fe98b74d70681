/*
 * Exposes the shared database to Dagger as a singleton through AppDatabase.invoke().
 */
package com.lantavex.database

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object AppDatabaseModule {

    @Provides
    @Singleton
    fun getAppDatabase() = AppDatabase.invoke()
}
