/*
 * Builds LicenceViewModel objects from three providers: a licence manager, a licence gate and a
 * car status reporter. get() asks each provider in that fixed order and passes the three results
 * to newInstance, which calls the constructor. create only wraps the providers in a new factory.
 */
package dev.landarex.ui.screens;

import dagger.internal.Provider;

import dev.landarex.licence.CarStatusReporter;
import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;

public final class LicenceViewModel_Factory implements Provider<LicenceViewModel> {
  private final javax.inject.Provider<LicenceManager> licenceProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<CarStatusReporter> carStatusProvider;

  public LicenceViewModel_Factory(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<CarStatusReporter> carStatusProvider) {
    this.licenceProvider = licenceProvider;
    this.gateProvider = gateProvider;
    this.carStatusProvider = carStatusProvider;
  }

  @Override
  public LicenceViewModel get() {
    // Every call builds a new view model and queries all three providers again; no instance is
    // cached here.
    return newInstance(licenceProvider.get(), gateProvider.get(), carStatusProvider.get());
  }

  public static LicenceViewModel_Factory create(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<CarStatusReporter> carStatusProvider) {
    return new LicenceViewModel_Factory(licenceProvider, gateProvider, carStatusProvider);
  }

  public static LicenceViewModel newInstance(LicenceManager licence, LicenceGate gate,
      CarStatusReporter carStatus) {
    return new LicenceViewModel(licence, gate, carStatus);
  }
}
