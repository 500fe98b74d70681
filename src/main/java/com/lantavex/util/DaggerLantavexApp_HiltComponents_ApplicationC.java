/*
 * Wires the app's object graph. The application component creates one AppDataSource, one
 * AppDatabase and one AppRepository, each on first use, and keeps them for its lifetime. Nested
 * retained, activity, fragment, view and service components come from builders, and each of those
 * builders requires its Android object. Activity and fragment components hand out a
 * ViewModelProvider.Factory. That factory is backed by a one-entry map from the
 * FragmentSharedViewModel class name to a provider of its assisted factory, and the assisted
 * factory receives providers for the repository and the database. The builder must be given an
 * ApplicationContextModule before build.
 */
package com.lantavex.util;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory;
import androidx.hilt.lifecycle.ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lantavex.database.AppDatabase;
import com.lantavex.database.AppDatabaseModule;
import com.lantavex.database.AppDatabaseModule_GetAppDatabaseFactory;
import com.lantavex.datasource.AppDataSource;
import com.lantavex.datasource.DataSourceModule;
import com.lantavex.datasource.DataSourceModule_GetDataSourceFactory;
import com.lantavex.presentation.activities.AuthActivity;
import com.lantavex.presentation.activities.MainActivity;
import com.lantavex.presentation.fragments.DashboardFragment;
import com.lantavex.presentation.fragments.IssuesFragment;
import com.lantavex.presentation.fragments.LoginFragment;
import com.lantavex.presentation.fragments.PinCodeFragment;
import com.lantavex.presentation.fragments.ProjectsFragment;
import com.lantavex.presentation.fragments.WorkspaceFragment;
import com.lantavex.repository.AppRepository;
import com.lantavex.repository.RepositoryModule;
import com.lantavex.repository.RepositoryModule_GetRepositoryFactory;
import com.lantavex.viewmodels.FragmentSharedViewModel_AssistedFactory;
import com.lantavex.viewmodels.FragmentSharedViewModel_AssistedFactory_Factory;

import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.MemoizedSentinel;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

public final class DaggerLantavexApp_HiltComponents_ApplicationC extends LantavexApp_HiltComponents.ApplicationC {
  /**
   * Supplies the Application object passed to both the activity-level and the fragment-level
   * ViewModelProvider.Factory.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Holds a MemoizedSentinel until getAppDataSource first completes, then the AppDataSource
   * itself. The field is volatile so that other threads see the replacement.
   */
  private volatile Object appDataSource = new MemoizedSentinel();

  /**
   * Holds the sentinel until getAppDatabase stores the database.
   */
  private volatile Object appDatabase = new MemoizedSentinel();

  /**
   * Holds the sentinel until getAppRepository stores the repository.
   */
  private volatile Object appRepository = new MemoizedSentinel();

  /**
   * Stays null until getAppDatabaseProvider first runs, then keeps that provider.
   */
  private volatile Provider<AppDatabase> getAppDatabaseProvider;

  /**
   * Stays null until getAppRepositoryProvider first runs, then keeps that provider.
   */
  private volatile Provider<AppRepository> getRepositoryProvider;

  /**
   * Only Builder.build calls this, after it has checked that the module is present.
   */
  private DaggerLantavexApp_HiltComponents_ApplicationC(
      ApplicationContextModule applicationContextModuleParam) {
    this.applicationContextModule = applicationContextModuleParam;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Uses double-checked locking. The unlocked read skips the lock once a real value is stored.
   * Inside the lock the field is read again, because another thread may have filled it while this
   * one waited.
   */
  private AppDataSource getAppDataSource() {
    Object local = appDataSource;
    if (local instanceof MemoizedSentinel) {
      // The lock is the sentinel object itself, so every caller that arrives before creation
      // contends on the same monitor.
      synchronized (local) {
        local = appDataSource;
        if (local instanceof MemoizedSentinel) {
          local = DataSourceModule_GetDataSourceFactory.getDataSource();
          // reentrantCheck returns the new value when the field still holds the sentinel. It
          // throws if the field already holds a different object, which means creation was
          // re-entered.
          appDataSource = DoubleCheck.reentrantCheck(appDataSource, local);
        }
      }
    }
    // On every path local has been replaced by a real value, so the cast never sees the sentinel.
    return (AppDataSource) local;
  }

  /**
   * Uses the same locking scheme as getAppDataSource, and takes the database from
   * AppDatabaseModule's static factory, which needs no arguments.
   */
  private AppDatabase getAppDatabase() {
    Object local = appDatabase;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = appDatabase;
        if (local instanceof MemoizedSentinel) {
          local = AppDatabaseModule_GetAppDatabaseFactory.getAppDatabase();
          appDatabase = DoubleCheck.reentrantCheck(appDatabase, local);
        }
      }
    }
    return (AppDatabase) local;
  }

  /**
   * Uses the same locking scheme, but the first call also triggers creation of both dependencies.
   */
  private AppRepository getAppRepository() {
    Object local = appRepository;
    if (local instanceof MemoizedSentinel) {
      synchronized (local) {
        local = appRepository;
        if (local instanceof MemoizedSentinel) {
          // While this lock is held, getAppDataSource and getAppDatabase each run under their own
          // lock. The first use of the repository can therefore create all three objects in one
          // call.
          local = RepositoryModule_GetRepositoryFactory.getRepository(getAppDataSource(), getAppDatabase());
          appRepository = DoubleCheck.reentrantCheck(appRepository, local);
        }
      }
    }
    return (AppRepository) local;
  }

  /**
   * Returns a provider that calls getAppRepository on each get, rather than the repository itself.
   * Callers can then hold it without building anything. The null check is unsynchronized, so two
   * threads may each make a SwitchingProvider, but both resolve to the same cached repository.
   */
  private Provider<AppRepository> getAppRepositoryProvider() {
    Object local = getRepositoryProvider;
    if (local == null) {
      // Id 0 selects the repository branch in SwitchingProvider.get.
      local = new SwitchingProvider<>(0);
      this.getRepositoryProvider = (Provider<AppRepository>) local;
    }
    return (Provider<AppRepository>) local;
  }

  private Provider<AppDatabase> getAppDatabaseProvider() {
    Object local = getAppDatabaseProvider;
    if (local == null) {
      // Id 1 selects the database branch in SwitchingProvider.get.
      local = new SwitchingProvider<>(1);
      this.getAppDatabaseProvider = (Provider<AppDatabase>) local;
    }
    return (Provider<AppDatabase>) local;
  }

  /**
   * The body is empty, so the call leaves lantavexApp unchanged.
   */
  @Override
  public void injectLantavexApp(LantavexApp lantavexApp) {
  }

  /**
   * Each call returns a new builder, so every retained component is a separate instance.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder();
  }

  /**
   * Each call returns a new service component builder.
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder();
  }

  /**
   * Of the modules it accepts, this builder stores only ApplicationContextModule. The others are
   * null-checked and then dropped, because their bindings are reached through a static INSTANCE or
   * a static factory method.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null but keeps nothing, so the module passed here has no effect on the graph.
     */
    @Deprecated
    public Builder appDatabaseModule(AppDatabaseModule appDatabaseModule) {
      Preconditions.checkNotNull(appDatabaseModule);
      return this;
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Behaves like appDatabaseModule: it checks for null and stores nothing.
     */
    @Deprecated
    public Builder dataSourceModule(DataSourceModule dataSourceModule) {
      Preconditions.checkNotNull(dataSourceModule);
      return this;
    }

    /**
     * Behaves like appDatabaseModule: it checks for null and stores nothing.
     */
    @Deprecated
    public Builder repositoryModule(RepositoryModule repositoryModule) {
      Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public LantavexApp_HiltComponents.ApplicationC build() {
      // Throws an IllegalStateException when applicationContextModule was never set, so a
      // component cannot exist without it.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new DaggerLantavexApp_HiltComponents_ApplicationC(applicationContextModule);
    }
  }

  /**
   * One Provider class serves two bindings by switching on an integer id. get calls the
   * component's memoized getters, so repeated calls return the same cached object.
   */
  private final class SwitchingProvider<T> implements Provider<T> {
    private final int id;

    SwitchingProvider(int id) {
      this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T get() {
      switch (id) {
        case 0: // com.lantavex.repository.AppRepository
        return (T) getAppRepository();

        case 1: // com.lantavex.database.AppDatabase
        return (T) getAppDatabase();

        // In this class only ids 0 and 1 are ever created, so this branch marks an id with no
        // binding.
        default: throw new AssertionError(id);
      }
    }
  }

  /**
   * Takes no inputs and builds a fresh retained component on each call.
   */
  private final class ActivityRetainedCBuilder implements LantavexApp_HiltComponents.ActivityRetainedC.Builder {
    @Override
    public LantavexApp_HiltComponents.ActivityRetainedC build() {
      return new ActivityRetainedCImpl();
    }
  }

  /**
   * Holds no state and only hands out activity component builders.
   */
  private final class ActivityRetainedCImpl extends LantavexApp_HiltComponents.ActivityRetainedC {
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder();
    }

    private final class ActivityCBuilder implements LantavexApp_HiltComponents.ActivityC.Builder {
      private Activity activity;

      @Override
      public ActivityCBuilder activity(Activity activityParam) {
        // A null activity fails here, before build is reached.
        this.activity = Preconditions.checkNotNull(activityParam);
        return this;
      }

      @Override
      public LantavexApp_HiltComponents.ActivityC build() {
        // build throws if activity was never set.
        Preconditions.checkBuilderRequirement(activity, Activity.class);
        return new ActivityCImpl(activity);
      }
    }

    /**
     * Per-activity component. It keeps the Activity for its ViewModel factory. It also lazily
     * keeps one provider of the FragmentSharedViewModel assisted factory, and every fragment
     * component it builds reuses that provider.
     */
    private final class ActivityCImpl extends LantavexApp_HiltComponents.ActivityC {
      private final Activity activity;

      private volatile Provider<FragmentSharedViewModel_AssistedFactory> fragmentSharedViewModel_AssistedFactoryProvider;

      private ActivityCImpl(Activity activityParam) {
        this.activity = activityParam;
      }

      /**
       * The inject methods for both activities are empty, so they leave the activity unchanged.
       */
      @Override
      public void injectAuthActivity(AuthActivity authActivity) {
      }

      @Override
      public void injectMainActivity(MainActivity mainActivity) {
      }

      @Override
      public FragmentComponentBuilder fragmentComponentBuilder() {
        return new FragmentCBuilder();
      }

      @Override
      public ViewComponentBuilder viewComponentBuilder() {
        return new ViewCBuilder();
      }

      /**
       * Keys the map by the view model's fully qualified class name. The raw Provider cast widens
       * the assisted-factory provider to the map's wildcard value type. A new map is built per
       * call, but the provider inside it is the cached one.
       */
      private Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> getMapOfStringAndProviderOfViewModelAssistedFactoryOf(
          ) {
        return Collections.<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>>singletonMap("com.lantavex.viewmodels.FragmentSharedViewModel", ((Provider) getFragmentSharedViewModel_AssistedFactoryProvider()));
      }

      /**
       * The null check and assignment are unsynchronized, so two threads may create separate
       * providers, but each provider behaves the same.
       */
      private Provider<FragmentSharedViewModel_AssistedFactory> getFragmentSharedViewModel_AssistedFactoryProvider(
          ) {
        Object local = fragmentSharedViewModel_AssistedFactoryProvider;
        if (local == null) {
          // Inside ActivityCImpl this name resolves to its own nested SwitchingProvider, not the
          // outer one, and id 0 there means the assisted factory.
          local = new SwitchingProvider<>(0);
          this.fragmentSharedViewModel_AssistedFactoryProvider = (Provider<FragmentSharedViewModel_AssistedFactory>) local;
        }
        return (Provider<FragmentSharedViewModel_AssistedFactory>) local;
      }

      private FragmentSharedViewModel_AssistedFactory getFragmentSharedViewModel_AssistedFactory(
          ) {
        // Passes providers rather than instances, so creating the assisted factory does not itself
        // build the repository or the database.
        return FragmentSharedViewModel_AssistedFactory_Factory.newInstance(DaggerLantavexApp_HiltComponents_ApplicationC.this.getAppRepositoryProvider(), DaggerLantavexApp_HiltComponents_ApplicationC.this.getAppDatabaseProvider());
      }

      @Override
      public Set<ViewModelProvider.Factory> getActivityViewModelFactory() {
        // Wraps the single factory in a one-element set, and builds that factory again on each
        // call.
        return Collections.<ViewModelProvider.Factory>singleton(getProvideFactory());
      }

      private ViewModelProvider.Factory getProvideFactory() {
        // Combines the activity, the Application from applicationContextModule and the view-model
        // map into the androidx.hilt factory.
        return ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory.provideFactory(activity, ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerLantavexApp_HiltComponents_ApplicationC.this.applicationContextModule), getMapOfStringAndProviderOfViewModelAssistedFactoryOf());
      }

      private final class FragmentCBuilder implements LantavexApp_HiltComponents.FragmentC.Builder {
        private Fragment fragment;

        @Override
        public FragmentCBuilder fragment(Fragment fragmentParam) {
          // A null fragment fails here, and build throws if fragment was never set.
          this.fragment = Preconditions.checkNotNull(fragmentParam);
          return this;
        }

        @Override
        public LantavexApp_HiltComponents.FragmentC build() {
          Preconditions.checkBuilderRequirement(fragment, Fragment.class);
          return new FragmentCImpl(fragment);
        }
      }

      private final class ViewCBuilder implements LantavexApp_HiltComponents.ViewC.Builder {
        private View view;

        @Override
        public ViewCBuilder view(View viewParam) {
          // A null view fails here, and build throws if view was never set.
          this.view = Preconditions.checkNotNull(viewParam);
          return this;
        }

        @Override
        public LantavexApp_HiltComponents.ViewC build() {
          Preconditions.checkBuilderRequirement(view, View.class);
          return new ViewCImpl(view);
        }
      }

      /**
       * Per-fragment component. It keeps its fragment for the ViewModel factory and borrows the
       * view-model map from its parent ActivityCImpl.
       */
      private final class FragmentCImpl extends LantavexApp_HiltComponents.FragmentC {
        private final Fragment fragment;

        private FragmentCImpl(Fragment fragmentParam) {
          this.fragment = fragmentParam;
        }

        @Override
        public Set<ViewModelProvider.Factory> getFragmentViewModelFactory() {
          return Collections.<ViewModelProvider.Factory>singleton(getProvideFactory());
        }

        /**
         * All six fragment inject methods are empty, so injection leaves each fragment unchanged.
         */
        @Override
        public void injectDashboardFragment(DashboardFragment dashboardFragment) {
        }

        @Override
        public void injectIssuesFragment(IssuesFragment issuesFragment) {
        }

        @Override
        public void injectLoginFragment(LoginFragment loginFragment) {
        }

        @Override
        public void injectPinCodeFragment(PinCodeFragment pinCodeFragment) {
        }

        @Override
        public void injectProjectsFragment(ProjectsFragment projectsFragment) {
        }

        @Override
        public void injectWorkspaceFragment(WorkspaceFragment workspaceFragment) {
        }

        /**
         * Each call returns a new builder for a view inside this fragment.
         */
        @Override
        public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
          return new ViewWithFragmentCBuilder();
        }

        private ViewModelProvider.Factory getProvideFactory() {
          // Differs from the activity version only in passing the fragment. Because the map comes
          // from ActivityCImpl.this, the activity and all of its fragments share one cached
          // assisted-factory provider.
          return ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory.provideFactory(fragment, ApplicationContextModule_ProvideApplicationFactory.provideApplication(DaggerLantavexApp_HiltComponents_ApplicationC.this.applicationContextModule), ActivityCImpl.this.getMapOfStringAndProviderOfViewModelAssistedFactoryOf());
        }

        private final class ViewWithFragmentCBuilder implements LantavexApp_HiltComponents.ViewWithFragmentC.Builder {
          private View view;

          @Override
          public ViewWithFragmentCBuilder view(View viewParam) {
            // Rejects a null view, and build also throws if view was never set.
            this.view = Preconditions.checkNotNull(viewParam);
            return this;
          }

          @Override
          public LantavexApp_HiltComponents.ViewWithFragmentC build() {
            Preconditions.checkBuilderRequirement(view, View.class);
            return new ViewWithFragmentCImpl(view);
          }
        }

        /**
         * The constructor discards its view, so this component holds no state.
         */
        private final class ViewWithFragmentCImpl extends LantavexApp_HiltComponents.ViewWithFragmentC {
          private ViewWithFragmentCImpl(View viewParam) {
          }
        }
      }

      /**
       * The constructor discards its view, so this component holds no state.
       */
      private final class ViewCImpl extends LantavexApp_HiltComponents.ViewC {
        private ViewCImpl(View viewParam) {
        }
      }

      /**
       * Activity-level counterpart of the outer SwitchingProvider. Nothing caches the result of
       * its only id, 0, so each get builds a new assisted factory.
       */
      private final class SwitchingProvider<T> implements Provider<T> {
        private final int id;

        SwitchingProvider(int id) {
          this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            case 0: // com.lantavex.viewmodels.FragmentSharedViewModel_AssistedFactory
            return (T) getFragmentSharedViewModel_AssistedFactory();

            // Only id 0 is ever created, so any other id has no binding.
            default: throw new AssertionError(id);
          }
        }
      }
    }
  }

  private final class ServiceCBuilder implements LantavexApp_HiltComponents.ServiceC.Builder {
    private Service service;

    @Override
    public ServiceCBuilder service(Service serviceParam) {
      // A null service fails here, and build throws if service was never set.
      this.service = Preconditions.checkNotNull(serviceParam);
      return this;
    }

    @Override
    public LantavexApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(service);
    }
  }

  /**
   * The constructor discards its service, so this component holds no state.
   */
  private final class ServiceCImpl extends LantavexApp_HiltComponents.ServiceC {
    private ServiceCImpl(Service serviceParam) {
    }
  }
}
