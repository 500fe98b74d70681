/*
 * Dagger module that provides one singleton AppDataSource, built as AppDataSourceImpl over a new
 * ApiService.
 */
package com.lantavex.datasource

import com.lantavex.network.ApiService

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
object DataSourceModule {

    @Singleton
    @Provides
    fun getDataSource(): AppDataSource {

        return AppDataSourceImpl(ApiService())

    }

}
