/*
 * Registers FragmentSharedViewModel's assisted factory in a multibound map of ViewModel factories
 * keyed by class name.
 */
package com.lantavex.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface FragmentSharedViewModel_HiltModule {
  /**
   * A second binding with this same key in one component would be a duplicate map key error.
   */
  @Binds
  @IntoMap
  @StringKey("com.lantavex.viewmodels.FragmentSharedViewModel")
  ViewModelAssistedFactory<? extends ViewModel> bind(FragmentSharedViewModel_AssistedFactory factory);
}
