/*
 * Declares one method, taking a LantavexApp, for a component to implement.
 */
package com.lantavex.util;

public interface LantavexApp_GeneratedInjector {
  void injectLantavexApp(LantavexApp lantavexApp);
}
