/*
 * Declares one method, taking a PinCodeFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface PinCodeFragment_GeneratedInjector {
  void injectPinCodeFragment(PinCodeFragment pinCodeFragment);
}
