/*
 * Hilt uses this to inject fields into the application instance.
 */
package dev.landarex;

public interface LandaRexApp_GeneratedInjector {
  void injectLandaRexApp(LandaRexApp landaRexApp);
}
