/*
 * Declares one method, taking a ProjectsFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface ProjectsFragment_GeneratedInjector {
  void injectProjectsFragment(ProjectsFragment projectsFragment);
}
