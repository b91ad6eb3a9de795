/*
 * Sets MainActivity's five injected fields from providers, with one static setter per field.
 * injectMembers asks each provider once and hands the result to its setter in a fixed order:
 * lifetime, gate, licence, updates, then the GmsCore exemption. Because the setters are static, a
 * single field can be assigned without an injector instance.
 */
package dev.landarex.ui;

import dagger.MembersInjector;

import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;
import dev.landarex.platform.GmsCoreBatteryExemption;
import dev.landarex.service.ProcessLifetime;
import dev.landarex.update.UpdateManager;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<ProcessLifetime> lifetimeProvider;

  private final Provider<LicenceGate> gateProvider;

  private final Provider<LicenceManager> licenceProvider;

  private final Provider<UpdateManager> updatesProvider;

  private final Provider<GmsCoreBatteryExemption> gmsCoreProvider;

  public MainActivity_MembersInjector(Provider<ProcessLifetime> lifetimeProvider,
      Provider<LicenceGate> gateProvider, Provider<LicenceManager> licenceProvider,
      Provider<UpdateManager> updatesProvider, Provider<GmsCoreBatteryExemption> gmsCoreProvider) {
    this.lifetimeProvider = lifetimeProvider;
    this.gateProvider = gateProvider;
    this.licenceProvider = licenceProvider;
    this.updatesProvider = updatesProvider;
    this.gmsCoreProvider = gmsCoreProvider;
  }

  /**
   * Same as the constructor; no argument is checked for null here.
   */
  public static MembersInjector<MainActivity> create(
      Provider<ProcessLifetime> lifetimeProvider, Provider<LicenceGate> gateProvider,
      Provider<LicenceManager> licenceProvider, Provider<UpdateManager> updatesProvider,
      Provider<GmsCoreBatteryExemption> gmsCoreProvider) {
    return new MainActivity_MembersInjector(lifetimeProvider, gateProvider, licenceProvider, updatesProvider, gmsCoreProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Providers are asked on every call, so whether a field gets a fresh or a shared object
    // depends on the binding, not on this class; if any get() throws, the fields after it stay
    // unset.
    injectLifetime(instance, lifetimeProvider.get());
    injectGate(instance, gateProvider.get());
    injectLicence(instance, licenceProvider.get());
    injectUpdates(instance, updatesProvider.get());
    injectGmsCore(instance, gmsCoreProvider.get());
  }

  /**
   * Writes the field directly, so MainActivity must keep these fields visible to this package
   * rather than private.
   */
  public static void injectLifetime(MainActivity instance, ProcessLifetime lifetime) {
    instance.lifetime = lifetime;
  }

  public static void injectGate(MainActivity instance, LicenceGate gate) {
    instance.gate = gate;
  }

  public static void injectLicence(MainActivity instance, LicenceManager licence) {
    instance.licence = licence;
  }

  public static void injectUpdates(MainActivity instance, UpdateManager updates) {
    instance.updates = updates;
  }

  public static void injectGmsCore(MainActivity instance, GmsCoreBatteryExemption gmsCore) {
    instance.gmsCore = gmsCore;
  }
}
