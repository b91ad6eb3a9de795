/*
 * Fills the injectable fields of an IgnitionService. The injectMembers() method reads each
 * provider once and assigns the result to the matching field through one static setter per field.
 * Six of the eight fields get a value fetched at once. The voice and translation fields instead
 * get a dagger.Lazy, which delays the provider call until first use. The setters write the
 * service's fields directly, so any one of them can also be called alone to set a single field.
 */
package dev.landarex.service;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import dev.landarex.car.CarHealthMonitor;
import dev.landarex.cluster.ClusterController;
import dev.landarex.hud.HudFeature;
import dev.landarex.licence.LicenceGate;
import dev.landarex.sound.EngineSoundFeature;
import dev.landarex.widget.WidgetFeature;

import javax.inject.Provider;

public final class IgnitionService_MembersInjector implements MembersInjector<IgnitionService> {
  private final Provider<HudFeature> hudProvider;

  private final Provider<WidgetFeature> widgetProvider;

  private final Provider<EngineSoundFeature> engineSoundProvider;

  private final Provider<CarHealthMonitor> carHealthProvider;

  private final Provider<ClusterController> clusterProvider;

  /**
   * This provider has no type argument. It is never called here directly, only wrapped by
   * DoubleCheck.lazy, so the type of the value it yields is not checked in this class.
   */
  private final Provider voiceLazyProvider;

  private final Provider translationLazyProvider;

  private final Provider<LicenceGate> gateProvider;

  public IgnitionService_MembersInjector(Provider<HudFeature> hudProvider,
      Provider<WidgetFeature> widgetProvider, Provider<EngineSoundFeature> engineSoundProvider,
      Provider<CarHealthMonitor> carHealthProvider, Provider<ClusterController> clusterProvider,
      Provider voiceLazyProvider, Provider translationLazyProvider,
      Provider<LicenceGate> gateProvider) {
    this.hudProvider = hudProvider;
    this.widgetProvider = widgetProvider;
    this.engineSoundProvider = engineSoundProvider;
    this.carHealthProvider = carHealthProvider;
    this.clusterProvider = clusterProvider;
    this.voiceLazyProvider = voiceLazyProvider;
    this.translationLazyProvider = translationLazyProvider;
    this.gateProvider = gateProvider;
  }

  public static MembersInjector<IgnitionService> create(Provider<HudFeature> hudProvider,
      Provider<WidgetFeature> widgetProvider, Provider<EngineSoundFeature> engineSoundProvider,
      Provider<CarHealthMonitor> carHealthProvider, Provider<ClusterController> clusterProvider,
      Provider voiceLazyProvider, Provider translationLazyProvider,
      Provider<LicenceGate> gateProvider) {
    return new IgnitionService_MembersInjector(hudProvider, widgetProvider, engineSoundProvider, carHealthProvider, clusterProvider, voiceLazyProvider, translationLazyProvider, gateProvider);
  }

  @Override
  public void injectMembers(IgnitionService instance) {
    // The eager providers are called in the order written: HUD, widget, engine sound, car health
    // and cluster first, and the gate last. Any work done while building them happens in that
    // order, within this one call.
    injectHud(instance, hudProvider.get());
    injectWidget(instance, widgetProvider.get());
    injectEngineSound(instance, engineSoundProvider.get());
    injectCarHealth(instance, carHealthProvider.get());
    injectCluster(instance, clusterProvider.get());
    // DoubleCheck.lazy calls the provider at most once, on the first Lazy.get(), and returns the
    // same value after that, even across threads. Each injectMembers call makes a new Lazy, so two
    // injected services do not share one.
    injectVoiceLazy(instance, DoubleCheck.lazy(voiceLazyProvider));
    injectTranslationLazy(instance, DoubleCheck.lazy(translationLazyProvider));
    injectGate(instance, gateProvider.get());
  }

  /**
   * This assigns the field with no null check or copy, and the other setters follow the same
   * pattern.
   */
  public static void injectHud(IgnitionService instance, HudFeature hud) {
    instance.hud = hud;
  }

  public static void injectWidget(IgnitionService instance, WidgetFeature widget) {
    instance.widget = widget;
  }

  public static void injectEngineSound(IgnitionService instance, EngineSoundFeature engineSound) {
    instance.engineSound = engineSound;
  }

  public static void injectCarHealth(IgnitionService instance, CarHealthMonitor carHealth) {
    instance.carHealth = carHealth;
  }

  public static void injectCluster(IgnitionService instance, ClusterController cluster) {
    instance.cluster = cluster;
  }

  /**
   * The Lazy is stored without being resolved, so no voice object is built until the service calls
   * get() on it.
   */
  public static void injectVoiceLazy(IgnitionService instance, Lazy voiceLazy) {
    instance.voiceLazy = voiceLazy;
  }

  public static void injectTranslationLazy(IgnitionService instance,
      Lazy translationLazy) {
    instance.translationLazy = translationLazy;
  }

  public static void injectGate(IgnitionService instance, LicenceGate gate) {
    instance.gate = gate;
  }
}
