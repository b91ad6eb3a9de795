/*
 * Builds ProfileSetupController objects from six providers. get() resolves them in constructor
 * order and hands the values to newInstance for the single constructor call. Nothing is cached, so
 * each get() yields a new controller.
 */
package dev.landarex.assistant;

import dagger.internal.Provider;

import dev.landarex.car.VehicleRepository;
import dev.landarex.licence.LicenceGate;
import dev.landarex.voice.VoiceController;

import kotlinx.coroutines.CoroutineScope;

public final class ProfileSetupController_Factory implements Provider<ProfileSetupController> {
  /**
   * DriverMemory_Factory makes a new DriverMemory on each call. This controller and the
   * AssistantController it receives therefore share one only if the DriverMemory binding is
   * scoped.
   */
  private final javax.inject.Provider<DriverMemory> memoryProvider;

  /**
   * If this provider is an unscoped AssistantController_Factory, each get() here also builds a
   * whole new AssistantController along with its eleven dependencies.
   */
  private final javax.inject.Provider<AssistantController> assistantProvider;

  private final javax.inject.Provider<VoiceController> voiceProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public ProfileSetupController_Factory(javax.inject.Provider<DriverMemory> memoryProvider,
      javax.inject.Provider<AssistantController> assistantProvider, javax.inject.Provider<VoiceController> voiceProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.memoryProvider = memoryProvider;
    this.assistantProvider = assistantProvider;
    this.voiceProvider = voiceProvider;
    this.vehicleProvider = vehicleProvider;
    this.gateProvider = gateProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public ProfileSetupController get() {
    // The assistant is resolved second, after memory and before voice. A failure in its larger
    // dependency set therefore stops construction before the voice controller is requested.
    return newInstance(memoryProvider.get(), assistantProvider.get(), voiceProvider.get(), vehicleProvider.get(), gateProvider.get(), scopeProvider.get());
  }

  public static ProfileSetupController_Factory create(javax.inject.Provider<DriverMemory> memoryProvider,
      javax.inject.Provider<AssistantController> assistantProvider, javax.inject.Provider<VoiceController> voiceProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new ProfileSetupController_Factory(memoryProvider, assistantProvider, voiceProvider, vehicleProvider, gateProvider, scopeProvider);
  }

  public static ProfileSetupController newInstance(DriverMemory memory,
      AssistantController assistant, VoiceController voice, VehicleRepository vehicle,
      LicenceGate gate, CoroutineScope scope) {
    return new ProfileSetupController(memory, assistant, voice, vehicle, gate, scope);
  }
}
