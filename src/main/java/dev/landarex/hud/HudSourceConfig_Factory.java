/*
 * Supplies HudSourceConfig, whose only dependency is HudPrefs. Each get() first resolves a
 * HudPrefs from its provider, which may in turn resolve a Context, and then builds the config
 * around it.
 */
package dev.landarex.hud;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HudSourceConfig_Factory implements Provider<HudSourceConfig> {
  private final javax.inject.Provider<HudPrefs> prefsProvider;

  public HudSourceConfig_Factory(javax.inject.Provider<HudPrefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public HudSourceConfig get() {
    // The HudPrefs provider is resolved before construction, so a failure there prevents the
    // config from being built.
    return newInstance(prefsProvider.get());
  }

  public static HudSourceConfig_Factory create(javax.inject.Provider<HudPrefs> prefsProvider) {
    return new HudSourceConfig_Factory(prefsProvider);
  }

  public static HudSourceConfig newInstance(HudPrefs prefs) {
    return new HudSourceConfig(prefs);
  }
}
