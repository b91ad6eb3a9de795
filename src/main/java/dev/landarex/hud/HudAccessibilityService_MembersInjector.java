/*
 * Fills HudAccessibilityService's four injected fields: store, config, lifetime and gate.
 * injectMembers asks each provider once per call, in that order, and assigns the results through
 * the static injectX helpers. Those helpers write the fields directly, so the fields must be
 * reachable from this package. create only stores the providers.
 */
package dev.landarex.hud;

import dagger.MembersInjector;

import dev.landarex.core.hud.GuidanceStore;
import dev.landarex.licence.LicenceGate;
import dev.landarex.service.ProcessLifetime;

import javax.inject.Provider;

public final class HudAccessibilityService_MembersInjector implements MembersInjector<HudAccessibilityService> {
  private final Provider<GuidanceStore> storeProvider;

  private final Provider<HudSourceConfig> configProvider;

  private final Provider<ProcessLifetime> lifetimeProvider;

  private final Provider<LicenceGate> gateProvider;

  public HudAccessibilityService_MembersInjector(Provider<GuidanceStore> storeProvider,
      Provider<HudSourceConfig> configProvider, Provider<ProcessLifetime> lifetimeProvider,
      Provider<LicenceGate> gateProvider) {
    this.storeProvider = storeProvider;
    this.configProvider = configProvider;
    this.lifetimeProvider = lifetimeProvider;
    this.gateProvider = gateProvider;
  }

  public static MembersInjector<HudAccessibilityService> create(
      Provider<GuidanceStore> storeProvider, Provider<HudSourceConfig> configProvider,
      Provider<ProcessLifetime> lifetimeProvider, Provider<LicenceGate> gateProvider) {
    return new HudAccessibilityService_MembersInjector(storeProvider, configProvider, lifetimeProvider, gateProvider);
  }

  @Override
  public void injectMembers(HudAccessibilityService instance) {
    // The providers are asked one after another. If one throws, the fields after it stay unset for
    // that instance.
    injectStore(instance, storeProvider.get());
    injectConfig(instance, configProvider.get());
    injectLifetime(instance, lifetimeProvider.get());
    injectGate(instance, gateProvider.get());
  }

  /**
   * The static helpers let a caller set a single field with a value it already has, without going
   * through the providers.
   */
  public static void injectStore(HudAccessibilityService instance, GuidanceStore store) {
    instance.store = store;
  }

  public static void injectConfig(HudAccessibilityService instance, HudSourceConfig config) {
    instance.config = config;
  }

  /**
   * lifetime is the only field here that HudNotificationListener's injector does not also set.
   */
  public static void injectLifetime(HudAccessibilityService instance, ProcessLifetime lifetime) {
    instance.lifetime = lifetime;
  }

  public static void injectGate(HudAccessibilityService instance, LicenceGate gate) {
    instance.gate = gate;
  }
}
