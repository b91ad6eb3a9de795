/*
 * Builds EngineSoundFeature objects from eight providers. Seven are resolved immediately on each
 * get(). The voice provider is instead wrapped in a dagger.Lazy, so the voice dependency is built
 * only when the feature first asks for it. The static create() method builds the factory, and
 * newInstance() calls the constructor with the arguments in the same order.
 */
package dev.landarex.sound;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.licence.LicenceGate;
import dev.landarex.widget.AppVisibility;
import dev.landarex.widget.WidgetPrefs;

import kotlinx.coroutines.CoroutineScope;

public final class EngineSoundFeature_Factory implements Provider<EngineSoundFeature> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<EngineSoundPrefs> prefsProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  /**
   * This provider has no type argument. It is only ever passed to DoubleCheck.lazy, and the
   * factory never calls it itself.
   */
  private final javax.inject.Provider voiceLazyProvider;

  private final javax.inject.Provider<AppVisibility> visibilityProvider;

  private final javax.inject.Provider<WidgetPrefs> widgetPrefsProvider;

  public EngineSoundFeature_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<EngineSoundPrefs> prefsProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider voiceLazyProvider, javax.inject.Provider<AppVisibility> visibilityProvider,
      javax.inject.Provider<WidgetPrefs> widgetPrefsProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
    this.vehicleProvider = vehicleProvider;
    this.gateProvider = gateProvider;
    this.voiceLazyProvider = voiceLazyProvider;
    this.visibilityProvider = visibilityProvider;
    this.widgetPrefsProvider = widgetPrefsProvider;
  }

  @Override
  public EngineSoundFeature get() {
    // Arguments are evaluated left to right, so the context, scope, prefs, vehicle and gate
    // providers are called before the Lazy is made. The visibility and widget-prefs providers are
    // called after it. A new Lazy is created per call, and it calls the voice provider at most
    // once, on its first get().
    return newInstance(contextProvider.get(), scopeProvider.get(), prefsProvider.get(), vehicleProvider.get(), gateProvider.get(), DoubleCheck.lazy(voiceLazyProvider), visibilityProvider.get(), widgetPrefsProvider.get());
  }

  public static EngineSoundFeature_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<EngineSoundPrefs> prefsProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider voiceLazyProvider, javax.inject.Provider<AppVisibility> visibilityProvider,
      javax.inject.Provider<WidgetPrefs> widgetPrefsProvider) {
    return new EngineSoundFeature_Factory(contextProvider, scopeProvider, prefsProvider, vehicleProvider, gateProvider, voiceLazyProvider, visibilityProvider, widgetPrefsProvider);
  }

  /**
   * This takes an already built Lazy, so a caller can pass any Lazy, including one that is shared,
   * without going through a provider.
   */
  public static EngineSoundFeature newInstance(Context context, CoroutineScope scope,
      EngineSoundPrefs prefs, VehicleRepository vehicle, LicenceGate gate, Lazy voice,
      AppVisibility visibility, WidgetPrefs widgetPrefs) {
    return new EngineSoundFeature(context, scope, prefs, vehicle, gate, voice, visibility, widgetPrefs);
  }
}
