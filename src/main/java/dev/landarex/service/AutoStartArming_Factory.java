/*
 * Builds AutoStartArming objects from four providers: a Context, StartPrefs, HudPrefs and
 * ClusterPrefs. The get() method resolves them in that order and hands them to newInstance, which
 * only calls the constructor. The static create() method builds the factory from the providers.
 */
package dev.landarex.service;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.cluster.ClusterPrefs;
import dev.landarex.hud.HudPrefs;

public final class AutoStartArming_Factory implements Provider<AutoStartArming> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<StartPrefs> prefsProvider;

  private final javax.inject.Provider<HudPrefs> hudPrefsProvider;

  private final javax.inject.Provider<ClusterPrefs> clusterPrefsProvider;

  public AutoStartArming_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<StartPrefs> prefsProvider,
      javax.inject.Provider<HudPrefs> hudPrefsProvider, javax.inject.Provider<ClusterPrefs> clusterPrefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.hudPrefsProvider = hudPrefsProvider;
    this.clusterPrefsProvider = clusterPrefsProvider;
  }

  @Override
  public AutoStartArming get() {
    // Every get() produces a new AutoStartArming, and it reads each provider once per call. The
    // factory caches nothing, so the three preference objects are shared only if their own
    // providers return the same instances.
    return newInstance(contextProvider.get(), prefsProvider.get(), hudPrefsProvider.get(), clusterPrefsProvider.get());
  }

  public static AutoStartArming_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<StartPrefs> prefsProvider, javax.inject.Provider<HudPrefs> hudPrefsProvider,
      javax.inject.Provider<ClusterPrefs> clusterPrefsProvider) {
    return new AutoStartArming_Factory(contextProvider, prefsProvider, hudPrefsProvider, clusterPrefsProvider);
  }

  /**
   * This is a direct constructor call for code that already has the four dependencies and does not
   * need providers.
   */
  public static AutoStartArming newInstance(Context context, StartPrefs prefs, HudPrefs hudPrefs,
      ClusterPrefs clusterPrefs) {
    return new AutoStartArming(context, prefs, hudPrefs, clusterPrefs);
  }
}
