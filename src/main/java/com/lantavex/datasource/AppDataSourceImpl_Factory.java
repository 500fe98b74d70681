/*
 * Builds an AppDataSourceImpl from an ApiService. Each call to get pulls an ApiService from the
 * stored provider and passes it to newInstance, so this factory keeps no instance between calls.
 */
package com.lantavex.datasource;

import com.lantavex.network.ApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppDataSourceImpl_Factory implements Factory<AppDataSourceImpl> {
  private final Provider<ApiService> apiServiceProvider;

  public AppDataSourceImpl_Factory(Provider<ApiService> apiServiceProvider) {
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AppDataSourceImpl get() {
    return newInstance(apiServiceProvider.get());
  }

  public static AppDataSourceImpl_Factory create(Provider<ApiService> apiServiceProvider) {
    return new AppDataSourceImpl_Factory(apiServiceProvider);
  }

  public static AppDataSourceImpl newInstance(ApiService apiService) {
    return new AppDataSourceImpl(apiService);
  }
}
