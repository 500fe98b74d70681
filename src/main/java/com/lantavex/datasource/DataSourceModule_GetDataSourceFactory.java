/*
 * Supplies the AppDataSource returned by DataSourceModule.INSTANCE and throws if that method
 * returns null.
 */
package com.lantavex.datasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DataSourceModule_GetDataSourceFactory implements Factory<AppDataSource> {
  @Override
  public AppDataSource get() {
    return getDataSource();
  }

  public static DataSourceModule_GetDataSourceFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppDataSource getDataSource() {
    return Preconditions.checkNotNull(DataSourceModule.INSTANCE.getDataSource(), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * This nested holder class creates the shared factory only when create first reads INSTANCE, and
   * create then returns the same object on every call.
   */
  private static final class InstanceHolder {
    private static final DataSourceModule_GetDataSourceFactory INSTANCE = new DataSourceModule_GetDataSourceFactory();
  }
}
