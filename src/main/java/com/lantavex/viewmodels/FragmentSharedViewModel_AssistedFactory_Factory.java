/*
 * Dagger factory that builds FragmentSharedViewModel_AssistedFactory from providers of
 * AppRepository and AppDatabase; create wraps the providers in a factory, and get or newInstance
 * constructs the assisted factory.
 */
package com.lantavex.viewmodels;

import com.lantavex.database.AppDatabase;
import com.lantavex.repository.AppRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FragmentSharedViewModel_AssistedFactory_Factory implements Factory<FragmentSharedViewModel_AssistedFactory> {
  private final Provider<AppRepository> appRepositoryProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public FragmentSharedViewModel_AssistedFactory_Factory(
      Provider<AppRepository> appRepositoryProvider, Provider<AppDatabase> appDatabaseProvider) {
    this.appRepositoryProvider = appRepositoryProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  @Override
  public FragmentSharedViewModel_AssistedFactory get() {
    // Passes the providers themselves, not their values, so repository and database are not
    // resolved here but only later, when the assisted factory creates a ViewModel.
    return newInstance(appRepositoryProvider, appDatabaseProvider);
  }

  public static FragmentSharedViewModel_AssistedFactory_Factory create(
      Provider<AppRepository> appRepositoryProvider, Provider<AppDatabase> appDatabaseProvider) {
    return new FragmentSharedViewModel_AssistedFactory_Factory(appRepositoryProvider, appDatabaseProvider);
  }

  /**
   * Static path that lets a caller build the assisted factory without first making a Factory
   * instance.
   */
  public static FragmentSharedViewModel_AssistedFactory newInstance(
      Provider<AppRepository> appRepository, Provider<AppDatabase> appDatabase) {
    return new FragmentSharedViewModel_AssistedFactory(appRepository, appDatabase);
  }
}
