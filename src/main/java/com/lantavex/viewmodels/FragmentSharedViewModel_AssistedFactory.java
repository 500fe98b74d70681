/*
 * Creates FragmentSharedViewModel on demand, holding providers for its two dependencies rather
 * than the objects themselves.
 */
package com.lantavex.viewmodels;

import androidx.hilt.lifecycle.ViewModelAssistedFactory;
import androidx.lifecycle.SavedStateHandle;

import com.lantavex.database.AppDatabase;
import com.lantavex.repository.AppRepository;

import javax.inject.Inject;
import javax.inject.Provider;

public final class FragmentSharedViewModel_AssistedFactory implements ViewModelAssistedFactory<FragmentSharedViewModel> {
  private final Provider<AppRepository> appRepository;

  private final Provider<AppDatabase> appDatabase;

  @Inject
  FragmentSharedViewModel_AssistedFactory(Provider<AppRepository> appRepository,
      Provider<AppDatabase> appDatabase) {
    this.appRepository = appRepository;
    this.appDatabase = appDatabase;
  }

  @Override
  public FragmentSharedViewModel create(SavedStateHandle arg0) {
    // The SavedStateHandle is not passed on; both providers are queried on each call, at the
    // moment the ViewModel is created.
    return new FragmentSharedViewModel(appRepository.get(), appDatabase.get());
  }
}
