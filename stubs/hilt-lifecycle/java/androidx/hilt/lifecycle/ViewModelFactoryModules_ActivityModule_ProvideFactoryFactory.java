// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel 1.0.0-alpha (not served): only what the app's generated code calls.
package androidx.hilt.lifecycle;

import android.app.Activity;
import android.app.Application;
import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import java.util.Map;
import javax.inject.Provider;

public final class ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory {
  private ViewModelFactoryModules_ActivityModule_ProvideFactoryFactory() {}

  /**
   * The activity's intent extras are the default arguments of the saved state.
   */
  public static ViewModelProvider.Factory provideFactory(Activity activity, Application application,
      Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
    return ViewModelFactoryModules.factory((ComponentActivity) activity, application,
        activity.getIntent() != null ? activity.getIntent().getExtras() : null, viewModelFactories);
  }
}
