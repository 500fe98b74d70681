/*
 * Declares one method, taking an IssuesFragment, for a component to implement.
 */
package com.lantavex.presentation.fragments;

public interface IssuesFragment_GeneratedInjector {
  void injectIssuesFragment(IssuesFragment issuesFragment);
}
