/*
 * Injects LoginFragment when it attaches, from a component that its component manager creates on
 * first request. The same fragment supplies the default ViewModel factory through
 * DefaultViewModelFactories, so view models requested without an explicit factory come from it.
 */
package com.lantavex.presentation.fragments;

import android.content.Context;
import androidx.lifecycle.ViewModelProvider;
import com.lantavex.base.BaseFragment;
import com.lantavex.viewmodels.BaseViewModel;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * The fragment component is created lazily from the host activity's component, once the fragment
 * is attached.
 */
public abstract class Hilt_LoginFragment<VM extends BaseViewModel> extends BaseFragment<VM> implements GeneratedComponentManager<Object> {
  /**
   * volatile makes the manager written under the lock visible to threads that read it without
   * locking.
   */
  private volatile FragmentComponentManager componentManager;

  private final Object componentManagerLock = new Object();

  protected Hilt_LoginFragment(int layoutId, Class<VM> viewModelClass) {
    super(layoutId, viewModelClass);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // inject runs after super.onAttach, so the fragment already has its host when the component is
    // first requested.
    inject();
  }

  protected final FragmentComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        // This second check inside the lock stops two threads that both saw null from creating two
        // managers.
        if (componentManager == null) {
          componentManager = new FragmentComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    ((LoginFragment_GeneratedInjector) generatedComponent()).injectLoginFragment(UnsafeCasts.<LoginFragment>unsafeCast(this));
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getFragmentFactory(this);
  }
}
