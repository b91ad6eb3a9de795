/*
 * generatedComponent's result is cast to this type so it can fill a HudAccessibilityService.
 */
package dev.landarex.hud;

public interface HudAccessibilityService_GeneratedInjector {
  void injectHudAccessibilityService(HudAccessibilityService hudAccessibilityService);
}
