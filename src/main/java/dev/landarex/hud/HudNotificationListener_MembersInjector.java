/*
 * Fills HudNotificationListener's four injected fields: store, config, scope and gate.
 * injectMembers asks each provider once per call, in that order, and assigns each result through a
 * static helper that writes the field directly. create only keeps the providers, so nothing is
 * resolved until injectMembers runs.
 */
package dev.landarex.hud;

import dagger.MembersInjector;

import dev.landarex.core.hud.GuidanceStore;
import dev.landarex.licence.LicenceGate;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class HudNotificationListener_MembersInjector implements MembersInjector<HudNotificationListener> {
  private final Provider<GuidanceStore> storeProvider;

  private final Provider<HudSourceConfig> configProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<LicenceGate> gateProvider;

  public HudNotificationListener_MembersInjector(Provider<GuidanceStore> storeProvider,
      Provider<HudSourceConfig> configProvider, Provider<CoroutineScope> scopeProvider,
      Provider<LicenceGate> gateProvider) {
    this.storeProvider = storeProvider;
    this.configProvider = configProvider;
    this.scopeProvider = scopeProvider;
    this.gateProvider = gateProvider;
  }

  public static MembersInjector<HudNotificationListener> create(
      Provider<GuidanceStore> storeProvider, Provider<HudSourceConfig> configProvider,
      Provider<CoroutineScope> scopeProvider, Provider<LicenceGate> gateProvider) {
    return new HudNotificationListener_MembersInjector(storeProvider, configProvider, scopeProvider, gateProvider);
  }

  @Override
  public void injectMembers(HudNotificationListener instance) {
    // The providers are asked in sequence. If one fails, the fields after it stay unset.
    injectStore(instance, storeProvider.get());
    injectConfig(instance, configProvider.get());
    injectScope(instance, scopeProvider.get());
    injectGate(instance, gateProvider.get());
  }

  public static void injectStore(HudNotificationListener instance, GuidanceStore store) {
    instance.store = store;
  }

  public static void injectConfig(HudNotificationListener instance, HudSourceConfig config) {
    instance.config = config;
  }

  /**
   * The listener gets a CoroutineScope here, where the accessibility service's injector supplies a
   * ProcessLifetime instead.
   */
  public static void injectScope(HudNotificationListener instance, CoroutineScope scope) {
    instance.scope = scope;
  }

  /**
   * Each helper can also be used alone to set one field with a ready value.
   */
  public static void injectGate(HudNotificationListener instance, LicenceGate gate) {
    instance.gate = gate;
  }
}
