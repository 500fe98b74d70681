/*
 * Supplies an AppRepository by passing a data source and a database to
 * RepositoryModule.INSTANCE.getRepository. The static getRepository can also be called directly
 * with ready objects, which is how the application component uses it. Both paths throw if the
 * module method returns null.
 */
package com.lantavex.repository;

import com.lantavex.database.AppDatabase;
import com.lantavex.datasource.AppDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_GetRepositoryFactory implements Factory<AppRepository> {
  private final Provider<AppDataSource> appDataSourceProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public RepositoryModule_GetRepositoryFactory(Provider<AppDataSource> appDataSourceProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.appDataSourceProvider = appDataSourceProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public AppRepository get() {
    // Each call resolves fresh values from both providers, so this factory caches nothing itself.
    return getRepository(appDataSourceProvider.get(), appDatabaseProvider.get());
  }

  public static RepositoryModule_GetRepositoryFactory create(
      Provider<AppDataSource> appDataSourceProvider, Provider<AppDatabase> appDatabaseProvider) {
    return new RepositoryModule_GetRepositoryFactory(appDataSourceProvider, appDatabaseProvider);
  }

  public static AppRepository getRepository(AppDataSource appDataSource, AppDatabase appDatabase) {
    return Preconditions.checkNotNull(RepositoryModule.INSTANCE.getRepository(appDataSource, appDatabase), "Cannot return null from a non-@Nullable @Provides method");
  }
}
