/*
 * Declares one method, taking an AuthActivity, for a component to implement.
 */
package com.lantavex.presentation.activities;

public interface AuthActivity_GeneratedInjector {
  void injectAuthActivity(AuthActivity authActivity);
}
