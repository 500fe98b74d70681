// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel 1.0.0-alpha (not served): only what the app's generated code calls.
package androidx.hilt.lifecycle;

import android.app.Application;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import java.util.Map;
import javax.inject.Provider;

public final class ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory {
  private ViewModelFactoryModules_FragmentModule_ProvideFactoryFactory() {}

  /**
   * The fragment's arguments are the default arguments of the saved state.
   */
  public static ViewModelProvider.Factory provideFactory(Fragment fragment, Application application,
      Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> viewModelFactories) {
    return ViewModelFactoryModules.factory(fragment, application, fragment.getArguments(),
        viewModelFactories);
  }
}
