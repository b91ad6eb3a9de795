/*
 * Fills the injected fields of a VoiceSessionHost that already exists. The router and the
 * controller arrive wrapped in Lazy handles, so neither is built until the host first reads it,
 * while the licence gate is resolved at injection time.
 */
package dev.landarex.voice;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import dev.landarex.licence.LicenceGate;

import javax.inject.Provider;

public final class VoiceSessionHost_MembersInjector implements MembersInjector<VoiceSessionHost> {
  private final Provider<VoiceSessionRouter> routerLazyProvider;

  private final Provider<VoiceController> voiceLazyProvider;

  private final Provider<LicenceGate> gateProvider;

  public VoiceSessionHost_MembersInjector(Provider<VoiceSessionRouter> routerLazyProvider,
      Provider<VoiceController> voiceLazyProvider, Provider<LicenceGate> gateProvider) {
    this.routerLazyProvider = routerLazyProvider;
    this.voiceLazyProvider = voiceLazyProvider;
    this.gateProvider = gateProvider;
  }

  public static MembersInjector<VoiceSessionHost> create(
      Provider<VoiceSessionRouter> routerLazyProvider,
      Provider<VoiceController> voiceLazyProvider, Provider<LicenceGate> gateProvider) {
    return new VoiceSessionHost_MembersInjector(routerLazyProvider, voiceLazyProvider, gateProvider);
  }

  @Override
  public void injectMembers(VoiceSessionHost instance) {
    // Each injectMembers call wraps the providers in new DoubleCheck handles, so two injected
    // hosts share a router or controller only if the provider itself returns a shared one.
    injectRouterLazy(instance, DoubleCheck.lazy(routerLazyProvider));
    injectVoiceLazy(instance, DoubleCheck.lazy(voiceLazyProvider));
    injectGate(instance, gateProvider.get());
  }

  public static void injectRouterLazy(VoiceSessionHost instance,
      Lazy<VoiceSessionRouter> routerLazy) {
    instance.routerLazy = routerLazy;
  }

  public static void injectVoiceLazy(VoiceSessionHost instance, Lazy<VoiceController> voiceLazy) {
    instance.voiceLazy = voiceLazy;
  }

  /**
   * Assigns the field directly, so VoiceSessionHost must keep gate, routerLazy and voiceLazy
   * visible to this package.
   */
  public static void injectGate(VoiceSessionHost instance, LicenceGate gate) {
    instance.gate = gate;
  }
}
