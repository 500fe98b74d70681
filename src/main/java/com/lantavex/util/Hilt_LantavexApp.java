/*
 * Builds the application component and injects LantavexApp from it at creation. Activities reach
 * the component through generatedComponent().
 */
package com.lantavex.util;

import android.app.Application;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The application component is built once, on first use, and handed out to the activities'
 * component managers.
 */
public abstract class Hilt_LantavexApp extends Application implements GeneratedComponentManager<Object> {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
    @Override
    public Object get() {
      // The component receives this application as its context through ApplicationContextModule.
      return DaggerLantavexApp_HiltComponents_ApplicationC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_LantavexApp.this))
          .build();
    }
  });

  protected final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Injection runs before the subclass's onCreate body.
   */
  @Override
  public void onCreate() {
    ((LantavexApp_GeneratedInjector) generatedComponent()).injectLantavexApp(UnsafeCasts.<LantavexApp>unsafeCast(this));
    // Application's own onCreate runs only once the fields are set.
    super.onCreate();
  }
}
