/*
 * Builds HudFeature from seven dependencies: Context, CoroutineScope, HudPrefs, HudSourceConfig,
 * HudGrants, GuidanceStore and LicenceGate. The factory keeps one provider per dependency. Each
 * get() resolves all seven and passes them positionally to newInstance, which calls the HudFeature
 * constructor. create() only stores the providers and resolves none of them. Adding or reordering
 * a constructor parameter means updating the fields, the constructor, get, create and newInstance
 * together.
 */
package dev.landarex.hud;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.core.hud.GuidanceStore;
import dev.landarex.licence.LicenceGate;

import kotlinx.coroutines.CoroutineScope;

/**
 * These suppressions only silence compile-time warnings about unchecked or raw types and Kotlin
 * internal access; they have no runtime effect.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HudFeature_Factory implements Provider<HudFeature> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<HudPrefs> prefsProvider;

  private final javax.inject.Provider<HudSourceConfig> configProvider;

  private final javax.inject.Provider<HudGrants> grantsProvider;

  private final javax.inject.Provider<GuidanceStore> storeProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  // The providers are stored as given. None is called here, so a broken dependency surfaces only
  // when get runs.
  public HudFeature_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<HudPrefs> prefsProvider,
      javax.inject.Provider<HudSourceConfig> configProvider,
      javax.inject.Provider<HudGrants> grantsProvider,
      javax.inject.Provider<GuidanceStore> storeProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
    this.configProvider = configProvider;
    this.grantsProvider = grantsProvider;
    this.storeProvider = storeProvider;
    this.gateProvider = gateProvider;
  }

  @Override
  public HudFeature get() {
    // All seven providers are resolved, in constructor order, before HudFeature is built. An
    // exception from any provider means no HudFeature is created.
    return newInstance(contextProvider.get(), scopeProvider.get(), prefsProvider.get(), configProvider.get(), grantsProvider.get(), storeProvider.get(), gateProvider.get());
  }

  public static HudFeature_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<HudPrefs> prefsProvider,
      javax.inject.Provider<HudSourceConfig> configProvider,
      javax.inject.Provider<HudGrants> grantsProvider,
      javax.inject.Provider<GuidanceStore> storeProvider,
      javax.inject.Provider<LicenceGate> gateProvider) {
    return new HudFeature_Factory(contextProvider, scopeProvider, prefsProvider, configProvider, grantsProvider, storeProvider, gateProvider);
  }

  // The parameters must stay in the HudFeature constructor's order, because every argument is
  // passed by position.
  public static HudFeature newInstance(Context context, CoroutineScope scope, HudPrefs prefs,
      HudSourceConfig config, HudGrants grants, GuidanceStore store, LicenceGate gate) {
    return new HudFeature(context, scope, prefs, config, grants, store, gate);
  }
}
