/*
 * Builds an AppRepositoryImpl from an AppDataSource and an AppDatabase. The factory keeps one
 * provider for each dependency. Each call to get resolves both providers and hands the results to
 * newInstance, so any reuse of those objects depends on the providers.
 */
package com.lantavex.repository;

import com.lantavex.database.AppDatabase;
import com.lantavex.datasource.AppDataSource;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppRepositoryImpl_Factory implements Factory<AppRepositoryImpl> {
  private final Provider<AppDataSource> appDataSourceProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public AppRepositoryImpl_Factory(Provider<AppDataSource> appDataSourceProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDataSourceProvider = appDataSourceProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public AppRepositoryImpl get() {
    // The data source is resolved first and the database second, in the same order as the
    // constructor's parameters.
    return newInstance(appDataSourceProvider.get(), appDatabaseProvider.get());
  }

  public static AppRepositoryImpl_Factory create(Provider<AppDataSource> appDataSourceProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new AppRepositoryImpl_Factory(appDataSourceProvider, appDatabaseProvider);
  }

  public static AppRepositoryImpl newInstance(AppDataSource appDataSource,
      AppDatabase appDatabase) {
    return new AppRepositoryImpl(appDataSource, appDatabase);
  }
}
