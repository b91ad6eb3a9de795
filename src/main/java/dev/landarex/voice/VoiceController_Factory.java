/*
 * Builds VoiceController objects from fourteen dependency providers. The constructor and create
 * only store the providers, and nothing is resolved until get runs. get pulls one value from every
 * provider in declaration order and hands them to newInstance, which calls the VoiceController
 * constructor. The router provider is resolved eagerly here, while VoiceSessionRouter_Factory
 * receives the controller only through a Lazy, so building the router does not itself request a
 * controller.
 */
package dev.landarex.voice;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.assistant.AssistantController;
import dev.landarex.car.VehicleRepository;
import dev.landarex.car.VehicleWriter;
import dev.landarex.cluster.ClusterController;
import dev.landarex.hearing.HearingFilesStore;
import dev.landarex.licence.LicenceGate;

import kotlinx.coroutines.CoroutineScope;

/**
 * Each field holds a provider rather than a value, so every get call asks each provider again;
 * whether that yields a shared or a fresh object depends on how that provider is bound.
 */
public final class VoiceController_Factory implements Provider<VoiceController> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<VoicePrefs> prefsProvider;

  private final javax.inject.Provider<VoiceModelStore> modelsProvider;

  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<VehicleWriter> writerProvider;

  private final javax.inject.Provider<VoiceFiguresStore> figuresProvider;

  private final javax.inject.Provider<VoiceSessionRouter> routerProvider;

  private final javax.inject.Provider<ClusterController> clusterProvider;

  private final javax.inject.Provider<AssistantDefaultPort> assistantDefaultProvider;

  private final javax.inject.Provider<VoiceJournalStore> journalStoreProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<AssistantController> assistantProvider;

  private final javax.inject.Provider<HearingFilesStore> hearingFilesProvider;

  /**
   * Stores the providers in the same order that newInstance and the VoiceController constructor
   * take their values; nothing here calls them or checks them for null, so a null provider only
   * surfaces as a NullPointerException once get runs.
   */
  public VoiceController_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<VoicePrefs> prefsProvider, javax.inject.Provider<VoiceModelStore> modelsProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<VehicleWriter> writerProvider,
      javax.inject.Provider<VoiceFiguresStore> figuresProvider, javax.inject.Provider<VoiceSessionRouter> routerProvider,
      javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<AssistantDefaultPort> assistantDefaultProvider,
      javax.inject.Provider<VoiceJournalStore> journalStoreProvider, javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<AssistantController> assistantProvider,
      javax.inject.Provider<HearingFilesStore> hearingFilesProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.modelsProvider = modelsProvider;
    this.vehicleProvider = vehicleProvider;
    this.writerProvider = writerProvider;
    this.figuresProvider = figuresProvider;
    this.routerProvider = routerProvider;
    this.clusterProvider = clusterProvider;
    this.assistantDefaultProvider = assistantDefaultProvider;
    this.journalStoreProvider = journalStoreProvider;
    this.scopeProvider = scopeProvider;
    this.gateProvider = gateProvider;
    this.assistantProvider = assistantProvider;
    this.hearingFilesProvider = hearingFilesProvider;
  }

  @Override
  public VoiceController get() {
    // Resolves the fourteen dependencies left to right, with one get per provider, so a provider
    // that throws stops construction before VoiceController is created and before any later
    // provider is asked.
    return newInstance(contextProvider.get(), prefsProvider.get(), modelsProvider.get(), vehicleProvider.get(), writerProvider.get(), figuresProvider.get(), routerProvider.get(), clusterProvider.get(), assistantDefaultProvider.get(), journalStoreProvider.get(), scopeProvider.get(), gateProvider.get(), assistantProvider.get(), hearingFilesProvider.get());
  }

  /**
   * Static entry point that only forwards to the constructor, so each call yields a separate
   * factory holding the same provider objects that were passed in.
   */
  public static VoiceController_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<VoicePrefs> prefsProvider, javax.inject.Provider<VoiceModelStore> modelsProvider,
      javax.inject.Provider<VehicleRepository> vehicleProvider, javax.inject.Provider<VehicleWriter> writerProvider,
      javax.inject.Provider<VoiceFiguresStore> figuresProvider, javax.inject.Provider<VoiceSessionRouter> routerProvider,
      javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<AssistantDefaultPort> assistantDefaultProvider,
      javax.inject.Provider<VoiceJournalStore> journalStoreProvider, javax.inject.Provider<CoroutineScope> scopeProvider,
      javax.inject.Provider<LicenceGate> gateProvider, javax.inject.Provider<AssistantController> assistantProvider,
      javax.inject.Provider<HearingFilesStore> hearingFilesProvider) {
    return new VoiceController_Factory(contextProvider, prefsProvider, modelsProvider, vehicleProvider, writerProvider, figuresProvider, routerProvider, clusterProvider, assistantDefaultProvider, journalStoreProvider, scopeProvider, gateProvider, assistantProvider, hearingFilesProvider);
  }

  /**
   * Constructs a VoiceController from values already in hand without touching any provider; get
   * delegates here, so a change to the VoiceController constructor's parameters must be mirrored
   * in this signature, in get, in the constructor above and in the field list.
   */
  public static VoiceController newInstance(Context context, VoicePrefs prefs,
      VoiceModelStore modelStore, VehicleRepository repository, VehicleWriter writer,
      VoiceFiguresStore figuresStore, VoiceSessionRouter router, ClusterController clusterController,
      AssistantDefaultPort assistantDefault, VoiceJournalStore journalStore, CoroutineScope scope,
      LicenceGate gate, AssistantController assistant, HearingFilesStore hearingFiles) {
    return new VoiceController(context, prefs, modelStore, repository, writer, figuresStore, router, clusterController, assistantDefault, journalStore, scope, gate, assistant, hearingFiles);
  }
}
