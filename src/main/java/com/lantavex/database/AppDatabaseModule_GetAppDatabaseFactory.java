/*
 * Supplies the AppDatabase for injection: get() and the static getAppDatabase() both take it from
 * AppDatabaseModule.INSTANCE and refuse a null result.
 */
package com.lantavex.database;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Holds no state, so one shared instance from InstanceHolder serves every caller.
 */
public final class AppDatabaseModule_GetAppDatabaseFactory implements Factory<AppDatabase> {
  @Override
  public AppDatabase get() {
    return getAppDatabase();
  }

  public static AppDatabaseModule_GetAppDatabaseFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppDatabase getAppDatabase() {
    // checkNotNull throws a NullPointerException with this message, so a null from the module
    // fails at injection rather than at first use.
    return Preconditions.checkNotNull(AppDatabaseModule.INSTANCE.getAppDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final AppDatabaseModule_GetAppDatabaseFactory INSTANCE = new AppDatabaseModule_GetAppDatabaseFactory();
  }
}
