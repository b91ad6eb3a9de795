/*
 * Supplies CarTextsViewModel instances to Dagger. Five javax.inject providers, for an Android
 * Context, a CarTextsPort, a SupportSender, a LicenceGate and a HomeScreenApps, are stored at
 * construction. Each get reads all five in that order and passes them to the static newInstance,
 * which calls the CarTextsViewModel constructor.
 */
package dev.landarex.ui;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.SupportSender;
import dev.landarex.licence.LicenceGate;
import dev.landarex.translate.CarTextsPort;
import dev.landarex.translate.HomeScreenApps;

public final class CarTextsViewModel_Factory implements Provider<CarTextsViewModel> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CarTextsPort> portProvider;

  private final javax.inject.Provider<SupportSender> senderProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<HomeScreenApps> homeAppsProvider;

  public CarTextsViewModel_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CarTextsPort> portProvider, javax.inject.Provider<SupportSender> senderProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<HomeScreenApps> homeAppsProvider) {
    this.contextProvider = contextProvider;
    this.portProvider = portProvider;
    this.senderProvider = senderProvider;
    this.gateProvider = gateProvider;
    this.homeAppsProvider = homeAppsProvider;
  }

  @Override
  public CarTextsViewModel get() {
    // All five providers are read on every call, so each call returns a new view model; which
    // Context it receives is decided by the Context provider's binding, not here.
    return newInstance(contextProvider.get(), portProvider.get(), senderProvider.get(), gateProvider.get(), homeAppsProvider.get());
  }

  public static CarTextsViewModel_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CarTextsPort> portProvider, javax.inject.Provider<SupportSender> senderProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<HomeScreenApps> homeAppsProvider) {
    return new CarTextsViewModel_Factory(contextProvider, portProvider, senderProvider, gateProvider, homeAppsProvider);
  }

  /**
   * The five parameter types all differ, so a mix-up in argument order fails to compile instead of
   * swapping dependencies at run time.
   */
  public static CarTextsViewModel newInstance(Context context, CarTextsPort port,
      SupportSender sender, LicenceGate gate, HomeScreenApps homeApps) {
    return new CarTextsViewModel(context, port, sender, gate, homeApps);
  }
}
