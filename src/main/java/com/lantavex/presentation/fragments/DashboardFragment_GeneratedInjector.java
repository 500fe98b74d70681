/*
 * Declares one method, taking a DashboardFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface DashboardFragment_GeneratedInjector {
  void injectDashboardFragment(DashboardFragment dashboardFragment);
}
