/*
 * generatedComponent's result is cast to this type so it can fill a HudNotificationListener.
 */
package dev.landarex.hud;

public interface HudNotificationListener_GeneratedInjector {
  void injectHudNotificationListener(HudNotificationListener hudNotificationListener);
}
