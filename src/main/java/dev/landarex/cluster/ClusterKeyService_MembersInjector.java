/*
 * Fills the fields of an existing ClusterKeyService rather than constructing one. injectMembers
 * takes a value from each of five providers and writes it into the matching field through the
 * static inject methods. The controller, lifetime and gate are resolved at once. The two
 * wildcard-typed providers are wrapped with DoubleCheck.lazy instead, so their values are produced
 * only when the service first calls get() on voiceLazy or translationLazy, and that Lazy reuses
 * the value afterwards. Because the static methods assign fields directly, those fields on
 * ClusterKeyService must be visible from this package.
 */
package dev.landarex.cluster;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import dev.landarex.licence.LicenceGate;
import dev.landarex.service.ProcessLifetime;

import javax.inject.Provider;

public final class ClusterKeyService_MembersInjector implements MembersInjector<ClusterKeyService> {
  private final Provider<ClusterController> controllerProvider;

  /**
   * Only a raw Lazy is stored from this provider, so its element type is never checked here; any
   * cast happens where the Lazy's value is used.
   */
  private final Provider<?> voiceLazyProvider;

  private final Provider<?> translationLazyProvider;

  private final Provider<ProcessLifetime> lifetimeProvider;

  private final Provider<LicenceGate> gateProvider;

  public ClusterKeyService_MembersInjector(Provider<ClusterController> controllerProvider,
      Provider<?> voiceLazyProvider, Provider<?> translationLazyProvider,
      Provider<ProcessLifetime> lifetimeProvider, Provider<LicenceGate> gateProvider) {
    this.controllerProvider = controllerProvider;
    this.voiceLazyProvider = voiceLazyProvider;
    this.translationLazyProvider = translationLazyProvider;
    this.lifetimeProvider = lifetimeProvider;
    this.gateProvider = gateProvider;
  }

  public static MembersInjector<ClusterKeyService> create(
      Provider<ClusterController> controllerProvider, Provider<?> voiceLazyProvider,
      Provider<?> translationLazyProvider, Provider<ProcessLifetime> lifetimeProvider,
      Provider<LicenceGate> gateProvider) {
    return new ClusterKeyService_MembersInjector(controllerProvider, voiceLazyProvider, translationLazyProvider, lifetimeProvider, gateProvider);
  }

  @Override
  public void injectMembers(ClusterKeyService instance) {
    injectController(instance, controllerProvider.get());
    // Each injectMembers call creates new Lazy wrappers, so two injected services never share a
    // memoized voice or translation value through this class, although the underlying provider may
    // still return a shared object.
    injectVoiceLazy(instance, DoubleCheck.lazy(voiceLazyProvider));
    injectTranslationLazy(instance, DoubleCheck.lazy(translationLazyProvider));
    injectLifetime(instance, lifetimeProvider.get());
    injectGate(instance, gateProvider.get());
  }

  /**
   * The static setters let code assign a single field without running the whole injectMembers
   * sequence.
   */
  public static void injectController(ClusterKeyService instance, ClusterController controller) {
    instance.controller = controller;
  }

  public static void injectVoiceLazy(ClusterKeyService instance, Lazy voiceLazy) {
    instance.voiceLazy = voiceLazy;
  }

  public static void injectTranslationLazy(ClusterKeyService instance, Lazy translationLazy) {
    instance.translationLazy = translationLazy;
  }

  public static void injectLifetime(ClusterKeyService instance, ProcessLifetime lifetime) {
    instance.lifetime = lifetime;
  }

  public static void injectGate(ClusterKeyService instance, LicenceGate gate) {
    instance.gate = gate;
  }
}
