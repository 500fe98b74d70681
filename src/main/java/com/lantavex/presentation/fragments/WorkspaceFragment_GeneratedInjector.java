/*
 * Declares one method, taking a WorkspaceFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface WorkspaceFragment_GeneratedInjector {
  void injectWorkspaceFragment(WorkspaceFragment workspaceFragment);
}
