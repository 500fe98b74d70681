/*
 * Declares one method, taking a MainActivity, for a component to implement.
 */
package com.lantavex.presentation.activities;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
