/*
 * Supplies ActivationViewModel instances to Dagger: the constructor stores four javax.inject
 * providers, get pulls one value from each and hands them to newInstance, which calls the
 * ActivationViewModel constructor. The static create and newInstance let callers build either the
 * factory or the view model without holding an instance of this class.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.car.DiagnosticsStore;
import dev.landarex.car.SupportSender;
import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;

public final class ActivationViewModel_Factory implements Provider<ActivationViewModel> {
  private final javax.inject.Provider<LicenceManager> licenceProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<DiagnosticsStore> diagnosticsProvider;

  private final javax.inject.Provider<SupportSender> supportSenderProvider;

  public ActivationViewModel_Factory(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<DiagnosticsStore> diagnosticsProvider,
      javax.inject.Provider<SupportSender> supportSenderProvider) {
    this.licenceProvider = licenceProvider;
    this.gateProvider = gateProvider;
    this.diagnosticsProvider = diagnosticsProvider;
    this.supportSenderProvider = supportSenderProvider;
  }

  @Override
  public ActivationViewModel get() {
    // Providers are read in the order licence, gate, diagnostics, support sender on every call, so
    // each call returns a new view model, and its dependencies are shared only as far as those
    // providers' scoping allows.
    return newInstance(licenceProvider.get(), gateProvider.get(), diagnosticsProvider.get(), supportSenderProvider.get());
  }

  public static ActivationViewModel_Factory create(javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<DiagnosticsStore> diagnosticsProvider,
      javax.inject.Provider<SupportSender> supportSenderProvider) {
    return new ActivationViewModel_Factory(licenceProvider, gateProvider, diagnosticsProvider, supportSenderProvider);
  }

  /**
   * The four parameter types all differ, so passing them in the wrong order fails to compile
   * rather than mixing them up at run time.
   */
  public static ActivationViewModel newInstance(LicenceManager licence, LicenceGate gate,
      DiagnosticsStore diagnostics, SupportSender supportSender) {
    return new ActivationViewModel(licence, gate, diagnostics, supportSender);
  }
}
