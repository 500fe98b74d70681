/*
 * Declares one method, taking a LoginFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface LoginFragment_GeneratedInjector {
  void injectLoginFragment(LoginFragment loginFragment);
}
