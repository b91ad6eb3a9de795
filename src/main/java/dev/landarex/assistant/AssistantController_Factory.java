/*
 * Builds AssistantController objects from eleven providers covering context, preferences, driver
 * memory, vehicle data, the cluster, licensing, a coroutine scope and an ArmenianEar. The
 * constructor only stores the providers, and get() resolves all eleven in parameter order and
 * passes them to newInstance, which makes the single constructor call. Every get() produces a new
 * controller. Any dependency shared between controllers is shared because of how its provider is
 * scoped, not because of this class.
 */
package dev.landarex.assistant;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.cluster.ClusterController;
import dev.landarex.hearing.ArmenianEar;
import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;
import dev.landarex.voice.VoiceFiguresStore;
import dev.landarex.voice.VoicePrefs;

import kotlinx.coroutines.CoroutineScope;

public final class AssistantController_Factory implements Provider<AssistantController> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<AssistantPrefs> prefsProvider;

  private final javax.inject.Provider<VoicePrefs> voicePrefsProvider;

  /**
   * Resolved fresh on every get(). If its binding is unscoped, each controller gets its own
   * DriverMemory rather than a shared one.
   */
  private final javax.inject.Provider<DriverMemory> driverMemoryProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<VoiceFiguresStore> figuresProvider;

  private final javax.inject.Provider<ClusterController> clusterProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<LicenceManager> licenceProvider;

  /**
   * The coroutine scope is passed straight through, and this factory never launches or cancels
   * anything in it.
   */
  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<ArmenianEar> earProvider;

  /**
   * No provider is called or checked here, so a factory can be built before its dependencies are
   * ready to be created.
   */
  public AssistantController_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AssistantPrefs> prefsProvider, javax.inject.Provider<VoicePrefs> voicePrefsProvider,
      javax.inject.Provider<DriverMemory> driverMemoryProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<VoiceFiguresStore> figuresProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<ArmenianEar> earProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.voicePrefsProvider = voicePrefsProvider;
    this.driverMemoryProvider = driverMemoryProvider;
    this.vehicleProvider = vehicleProvider;
    this.figuresProvider = figuresProvider;
    this.clusterProvider = clusterProvider;
    this.gateProvider = gateProvider;
    this.licenceProvider = licenceProvider;
    this.scopeProvider = scopeProvider;
    this.earProvider = earProvider;
  }

  @Override
  public AssistantController get() {
    // Providers are called left to right, context first and ear last. A provider that throws stops
    // the chain and leaves no partly built controller.
    return newInstance(contextProvider.get(), prefsProvider.get(), voicePrefsProvider.get(), driverMemoryProvider.get(), vehicleProvider.get(), figuresProvider.get(), clusterProvider.get(), gateProvider.get(), licenceProvider.get(), scopeProvider.get(), earProvider.get());
  }

  /**
   * Returns a new factory each time, and two factories made from the same providers build
   * independent controllers.
   */
  public static AssistantController_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<AssistantPrefs> prefsProvider, javax.inject.Provider<VoicePrefs> voicePrefsProvider,
      javax.inject.Provider<DriverMemory> driverMemoryProvider, javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<VoiceFiguresStore> figuresProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<ArmenianEar> earProvider) {
    return new AssistantController_Factory(contextProvider, prefsProvider, voicePrefsProvider, driverMemoryProvider, vehicleProvider, figuresProvider, clusterProvider, gateProvider, licenceProvider, scopeProvider, earProvider);
  }

  /**
   * The eleven parameter types are all distinct, so passing arguments to this method in the wrong
   * order fails to compile rather than mixing dependencies.
   */
  public static AssistantController newInstance(Context context, AssistantPrefs prefs,
      VoicePrefs voicePrefs, DriverMemory driverMemory, VehicleRepository vehicle,
      VoiceFiguresStore figures, ClusterController cluster, LicenceGate gate,
      LicenceManager licence, CoroutineScope scope, ArmenianEar ear) {
    return new AssistantController(context, prefs, voicePrefs, driverMemory, vehicle, figures, cluster, gate, licence, scope, ear);
  }
}
