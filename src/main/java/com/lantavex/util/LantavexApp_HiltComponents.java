/*
 * Defines the dependency-injection component tree for the app: ApplicationC is the singleton root,
 * ActivityRetainedC and ServiceC hang off it, ActivityC sits under ActivityRetainedC, FragmentC
 * and ViewC sit under ActivityC, and ViewWithFragmentC sits under FragmentC. Each parent links to
 * its child through a small builder module that names the child in `subcomponents` and binds the
 * child's Builder to a Hilt builder interface. The entry-point interfaces each component
 * implements let Hilt's component managers fetch those builders, so a child can only be built once
 * its parent exists. Child components see every binding of their ancestors.
 */
package com.lantavex.util;

import androidx.hilt.lifecycle.ViewModelFactoryModules;

import com.lantavex.database.AppDatabaseModule;
import com.lantavex.datasource.DataSourceModule;
import com.lantavex.presentation.activities.AuthActivity_GeneratedInjector;
import com.lantavex.presentation.activities.MainActivity_GeneratedInjector;
import com.lantavex.presentation.fragments.DashboardFragment_GeneratedInjector;
import com.lantavex.presentation.fragments.IssuesFragment_GeneratedInjector;
import com.lantavex.presentation.fragments.LoginFragment_GeneratedInjector;
import com.lantavex.presentation.fragments.PinCodeFragment_GeneratedInjector;
import com.lantavex.presentation.fragments.ProjectsFragment_GeneratedInjector;
import com.lantavex.presentation.fragments.WorkspaceFragment_GeneratedInjector;
import com.lantavex.repository.RepositoryModule;
import com.lantavex.viewmodels.FragmentSharedViewModel_HiltModule;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ApplicationComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

public final class LantavexApp_HiltComponents {
  /**
   * Private so the class serves only as a namespace for the nested components and modules.
   */
  private LantavexApp_HiltComponents() {}

  /**
   * Can inject the six fragments whose injector interfaces it implements, and installing
   * ViewWithFragmentCBuilderModule here is what lets views tied to these fragments get
   * ViewWithFragmentC children.
   */
  @Subcomponent(
      modules = {
          DefaultViewModelFactories.FragmentModule.class,
          ViewWithFragmentCBuilderModule.class,
          ViewModelFactoryModules.FragmentModule.class
      }
  )
  public abstract static class FragmentC implements PinCodeFragment_GeneratedInjector,
      LoginFragment_GeneratedInjector,
      DashboardFragment_GeneratedInjector,
      IssuesFragment_GeneratedInjector,
      ProjectsFragment_GeneratedInjector,
      WorkspaceFragment_GeneratedInjector,
      FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    // Extends Hilt's fragment builder interface so the binding in FragmentCBuilderModule can
    // supply this builder wherever a FragmentComponentBuilder is requested.
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppDatabaseModule.class,
          ApplicationContextModule.class,
          DataSourceModule.class,
          LantavexApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          LantavexApp_HiltComponents.ServiceCBuilderModule.class,
          RepositoryModule.class
      }
  )
  @Singleton
  public abstract static class ApplicationC implements LantavexApp_GeneratedInjector,
      ApplicationComponent,
      HiltWrapper_ActivityRetainedComponentManager_LifecycleComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      GeneratedComponent {
  }

  /**
   * FragmentSharedViewModel_HiltModule is installed at this level, so its ViewModel factory
   * binding is inherited by ActivityC and FragmentC below it.
   */
  @Subcomponent(
      modules = {
          ActivityCBuilderModule.class,
          FragmentSharedViewModel_HiltModule.class
      }
  )
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Injects AuthActivity and MainActivity, and its fragment and view builder modules make
   * FragmentC and ViewC its children; the two ViewModel factory modules are installed at this
   * activity level.
   */
  @Subcomponent(
      modules = {
          DefaultViewModelFactories.ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          ViewModelFactoryModules.ActivityModule.class
      }
  )
  public abstract static class ActivityC implements AuthActivity_GeneratedInjector,
      MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Has no modules of its own, so it offers only what it inherits from ActivityC and above.
   */
  @Subcomponent
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  @Subcomponent
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in ApplicationC; without it the application component could not produce the
   * activity-retained builder, so no ActivityC could ever be reached.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }
}
