// Stand-in for androidx.hilt:hilt-lifecycle-viewmodel 1.0.0-alpha (not served): only what the app's generated code calls.
package androidx.hilt.lifecycle;

import android.app.Application;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.SavedStateViewModelFactory;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.savedstate.SavedStateRegistryOwner;
import java.util.Map;
import javax.inject.Provider;

/**
 * The modules the components name. Their factories look a view model's class name up in the map of
 * assisted factories and fall back to the plain saved-state factory.
 */
public final class ViewModelFactoryModules {
  private ViewModelFactoryModules() {}

  public static final class ActivityModule {
    private ActivityModule() {}
  }

  public static final class FragmentModule {
    private FragmentModule() {}
  }

  static ViewModelProvider.Factory factory(SavedStateRegistryOwner owner, Application application,
      Bundle defaultArgs, Map<String, Provider<ViewModelAssistedFactory<? extends ViewModel>>> factories) {
    SavedStateViewModelFactory fallback = new SavedStateViewModelFactory(application, owner, defaultArgs);
    return new AbstractSavedStateViewModelFactory(owner, defaultArgs) {
      @NonNull
      @Override
      @SuppressWarnings("unchecked")
      protected <T extends ViewModel> T create(@NonNull String key, @NonNull Class<T> modelClass,
          @NonNull SavedStateHandle handle) {
        Provider<ViewModelAssistedFactory<? extends ViewModel>> provider = factories.get(modelClass.getName());
        if (provider == null) {
          return fallback.create(key, modelClass);
        }
        return (T) provider.get().create(handle);
      }
    };
  }
}
