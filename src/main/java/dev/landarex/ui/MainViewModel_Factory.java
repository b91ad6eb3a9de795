/*
 * Builds MainViewModel from thirty dependencies, each reached through its own provider. The
 * constructor, or create(), which only forwards to it, stores the providers and creates no
 * dependency yet. get() asks every provider for an instance in constructor-parameter order and
 * hands the results to newInstance, which calls MainViewModel's constructor. Nothing is cached
 * here: every get() returns a new view model, while the providers decide whether its dependencies
 * are new or shared. newInstance also serves callers that already hold all thirty objects.
 */
package dev.landarex.ui;

import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.assistant.AssistantController;
import dev.landarex.car.AddressBook;
import dev.landarex.car.CapabilitySurveyor;
import dev.landarex.car.CarChoiceStore;
import dev.landarex.car.CarHealthMonitor;
import dev.landarex.car.CatalogueContributor;
import dev.landarex.car.DiagnosticsStore;
import dev.landarex.car.HelperSupervisor;
import dev.landarex.car.SetupCoordinator;
import dev.landarex.car.SupportSender;
import dev.landarex.car.VehicleRepository;
import dev.landarex.car.VehicleWriter;
import dev.landarex.cluster.ClusterController;
import dev.landarex.helper.HelperBinderChannel;
import dev.landarex.hud.HudFeature;
import dev.landarex.licence.CarStatusReporter;
import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;
import dev.landarex.licence.RemoteControlLoop;
import dev.landarex.platform.GmsCoreBatteryExemption;
import dev.landarex.service.IgnitionSupervisor;
import dev.landarex.service.ProcessLifetime;
import dev.landarex.translate.TranslationFeature;
import dev.landarex.trips.LiveRange;
import dev.landarex.trips.TripsFeature;
import dev.landarex.update.UpdateManager;
import dev.landarex.voice.VoiceController;
import dev.landarex.voice.VoiceFiguresStore;

/**
 * The class is a dagger.internal.Provider of MainViewModel, while its inputs are plain
 * javax.inject.Provider values.
 */
public final class MainViewModel_Factory implements Provider<MainViewModel> {
  /**
   * Adding or removing a dependency means changing the field, the constructor, create, get and
   * newInstance together, at the same position in each, since all five follow one order.
   */
  private final javax.inject.Provider<VehicleRepository> vehicleProvider;

  private final javax.inject.Provider<VehicleWriter> writerProvider;

  private final javax.inject.Provider<HelperSupervisor> supervisorProvider;

  private final javax.inject.Provider<HelperBinderChannel> channelProvider;

  private final javax.inject.Provider<AdbClient> adbProvider;

  private final javax.inject.Provider<AddressBook> addressBookProvider;

  private final javax.inject.Provider<DiagnosticsStore> diagnosticsProvider;

  private final javax.inject.Provider<SetupCoordinator> setupProvider;

  private final javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider;

  private final javax.inject.Provider<CatalogueContributor> contributorProvider;

  private final javax.inject.Provider<TripsFeature> tripsProvider;

  private final javax.inject.Provider<HudFeature> hudProvider;

  private final javax.inject.Provider<ClusterController> clusterProvider;

  private final javax.inject.Provider<CarChoiceStore> carsProvider;

  private final javax.inject.Provider<LiveRange> liveRangeProvider;

  private final javax.inject.Provider<CarHealthMonitor> carHealthProvider;

  private final javax.inject.Provider<IgnitionSupervisor> ignitionProvider;

  /**
   * ProcessLifetime, LicenceManager, LicenceGate, UpdateManager and GmsCoreBatteryExemption are
   * also injected into MainActivity; if their bindings are shared, the activity and this view
   * model see the same objects.
   */
  private final javax.inject.Provider<ProcessLifetime> lifetimeProvider;

  /**
   * VehicleLayoutStore needs no import because it lives in this package.
   */
  private final javax.inject.Provider<VehicleLayoutStore> vehicleLayoutProvider;

  private final javax.inject.Provider<VoiceFiguresStore> voiceFiguresProvider;

  private final javax.inject.Provider<VoiceController> voiceProvider;

  private final javax.inject.Provider<AssistantController> assistantProvider;

  private final javax.inject.Provider<TranslationFeature> translationProvider;

  private final javax.inject.Provider<SupportSender> supportSenderProvider;

  private final javax.inject.Provider<LicenceManager> licenceProvider;

  /**
   * This is the same LicenceGate type that MainActivity's injector names gate; here it is
   * licenceGate.
   */
  private final javax.inject.Provider<LicenceGate> licenceGateProvider;

  private final javax.inject.Provider<CarStatusReporter> carStatusProvider;

  private final javax.inject.Provider<RemoteControlLoop> remoteControlProvider;

  private final javax.inject.Provider<UpdateManager> updatesProvider;

  private final javax.inject.Provider<GmsCoreBatteryExemption> gmsCoreProvider;

  /**
   * All thirty parameter types differ, so passing a provider in the wrong slot fails to compile
   * instead of silently mixing up dependencies.
   */
  public MainViewModel_Factory(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<VehicleWriter> writerProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperBinderChannel> channelProvider, javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<AddressBook> addressBookProvider, javax.inject.Provider<DiagnosticsStore> diagnosticsProvider,
      javax.inject.Provider<SetupCoordinator> setupProvider, javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider,
      javax.inject.Provider<CatalogueContributor> contributorProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<HudFeature> hudProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<CarChoiceStore> carsProvider, javax.inject.Provider<LiveRange> liveRangeProvider,
      javax.inject.Provider<CarHealthMonitor> carHealthProvider, javax.inject.Provider<IgnitionSupervisor> ignitionProvider,
      javax.inject.Provider<ProcessLifetime> lifetimeProvider,
      javax.inject.Provider<VehicleLayoutStore> vehicleLayoutProvider,
      javax.inject.Provider<VoiceFiguresStore> voiceFiguresProvider, javax.inject.Provider<VoiceController> voiceProvider,
      javax.inject.Provider<AssistantController> assistantProvider,
      javax.inject.Provider<TranslationFeature> translationProvider,
      javax.inject.Provider<SupportSender> supportSenderProvider, javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> licenceGateProvider, javax.inject.Provider<CarStatusReporter> carStatusProvider,
      javax.inject.Provider<RemoteControlLoop> remoteControlProvider, javax.inject.Provider<UpdateManager> updatesProvider,
      javax.inject.Provider<GmsCoreBatteryExemption> gmsCoreProvider) {
    // No argument is null-checked; a null provider surfaces only later, as an exception when get()
    // calls it.
    this.vehicleProvider = vehicleProvider;
    this.writerProvider = writerProvider;
    this.supervisorProvider = supervisorProvider;
    this.channelProvider = channelProvider;
    this.adbProvider = adbProvider;
    this.addressBookProvider = addressBookProvider;
    this.diagnosticsProvider = diagnosticsProvider;
    this.setupProvider = setupProvider;
    this.capabilitiesProvider = capabilitiesProvider;
    this.contributorProvider = contributorProvider;
    this.tripsProvider = tripsProvider;
    this.hudProvider = hudProvider;
    this.clusterProvider = clusterProvider;
    this.carsProvider = carsProvider;
    this.liveRangeProvider = liveRangeProvider;
    this.carHealthProvider = carHealthProvider;
    this.ignitionProvider = ignitionProvider;
    this.lifetimeProvider = lifetimeProvider;
    this.vehicleLayoutProvider = vehicleLayoutProvider;
    this.voiceFiguresProvider = voiceFiguresProvider;
    this.voiceProvider = voiceProvider;
    this.assistantProvider = assistantProvider;
    this.translationProvider = translationProvider;
    this.supportSenderProvider = supportSenderProvider;
    this.licenceProvider = licenceProvider;
    this.licenceGateProvider = licenceGateProvider;
    this.carStatusProvider = carStatusProvider;
    this.remoteControlProvider = remoteControlProvider;
    this.updatesProvider = updatesProvider;
    this.gmsCoreProvider = gmsCoreProvider;
  }

  /**
   * For example, if vehicleProvider always returns one shared VehicleRepository, two calls to
   * get() give two distinct MainViewModel objects holding that same repository.
   */
  @Override
  public MainViewModel get() {
    // Providers are called left to right in parameter order, so dependencies are resolved in that
    // order; an exception from any provider stops the build and no view model is returned, though
    // objects from earlier providers may already exist.
    return newInstance(vehicleProvider.get(), writerProvider.get(), supervisorProvider.get(), channelProvider.get(), adbProvider.get(), addressBookProvider.get(), diagnosticsProvider.get(), setupProvider.get(), capabilitiesProvider.get(), contributorProvider.get(), tripsProvider.get(), hudProvider.get(), clusterProvider.get(), carsProvider.get(), liveRangeProvider.get(), carHealthProvider.get(), ignitionProvider.get(), lifetimeProvider.get(), vehicleLayoutProvider.get(), voiceFiguresProvider.get(), voiceProvider.get(), assistantProvider.get(), translationProvider.get(), supportSenderProvider.get(), licenceProvider.get(), licenceGateProvider.get(), carStatusProvider.get(), remoteControlProvider.get(), updatesProvider.get(), gmsCoreProvider.get());
  }

  /**
   * Static form of the constructor, taking the same thirty providers in the same order and
   * forwarding them unchanged.
   */
  public static MainViewModel_Factory create(javax.inject.Provider<VehicleRepository> vehicleProvider,
      javax.inject.Provider<VehicleWriter> writerProvider, javax.inject.Provider<HelperSupervisor> supervisorProvider,
      javax.inject.Provider<HelperBinderChannel> channelProvider, javax.inject.Provider<AdbClient> adbProvider,
      javax.inject.Provider<AddressBook> addressBookProvider, javax.inject.Provider<DiagnosticsStore> diagnosticsProvider,
      javax.inject.Provider<SetupCoordinator> setupProvider, javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider,
      javax.inject.Provider<CatalogueContributor> contributorProvider, javax.inject.Provider<TripsFeature> tripsProvider,
      javax.inject.Provider<HudFeature> hudProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<CarChoiceStore> carsProvider, javax.inject.Provider<LiveRange> liveRangeProvider,
      javax.inject.Provider<CarHealthMonitor> carHealthProvider, javax.inject.Provider<IgnitionSupervisor> ignitionProvider,
      javax.inject.Provider<ProcessLifetime> lifetimeProvider,
      javax.inject.Provider<VehicleLayoutStore> vehicleLayoutProvider,
      javax.inject.Provider<VoiceFiguresStore> voiceFiguresProvider, javax.inject.Provider<VoiceController> voiceProvider,
      javax.inject.Provider<AssistantController> assistantProvider,
      javax.inject.Provider<TranslationFeature> translationProvider,
      javax.inject.Provider<SupportSender> supportSenderProvider, javax.inject.Provider<LicenceManager> licenceProvider,
      javax.inject.Provider<LicenceGate> licenceGateProvider, javax.inject.Provider<CarStatusReporter> carStatusProvider,
      javax.inject.Provider<RemoteControlLoop> remoteControlProvider, javax.inject.Provider<UpdateManager> updatesProvider,
      javax.inject.Provider<GmsCoreBatteryExemption> gmsCoreProvider) {
    return new MainViewModel_Factory(vehicleProvider, writerProvider, supervisorProvider, channelProvider, adbProvider, addressBookProvider, diagnosticsProvider, setupProvider, capabilitiesProvider, contributorProvider, tripsProvider, hudProvider, clusterProvider, carsProvider, liveRangeProvider, carHealthProvider, ignitionProvider, lifetimeProvider, vehicleLayoutProvider, voiceFiguresProvider, voiceProvider, assistantProvider, translationProvider, supportSenderProvider, licenceProvider, licenceGateProvider, carStatusProvider, remoteControlProvider, updatesProvider, gmsCoreProvider);
  }

  /**
   * Takes ready instances instead of providers, so it creates nothing itself and the caller
   * decides which objects are shared.
   */
  public static MainViewModel newInstance(VehicleRepository vehicle, VehicleWriter writer,
      HelperSupervisor supervisor, HelperBinderChannel channel, AdbClient adb,
      AddressBook addressBook, DiagnosticsStore diagnostics, SetupCoordinator setup,
      CapabilitySurveyor capabilities, CatalogueContributor contributor, TripsFeature trips,
      HudFeature hud, ClusterController cluster, CarChoiceStore cars, LiveRange liveRange,
      CarHealthMonitor carHealth, IgnitionSupervisor ignition, ProcessLifetime lifetime,
      VehicleLayoutStore vehicleLayout, VoiceFiguresStore voiceFigures, VoiceController voice,
      AssistantController assistant, TranslationFeature translation, SupportSender supportSender,
      LicenceManager licence, LicenceGate licenceGate, CarStatusReporter carStatus,
      RemoteControlLoop remoteControl, UpdateManager updates, GmsCoreBatteryExemption gmsCore) {
    // Each argument type is distinct, so a call that does not match MainViewModel's constructor
    // parameter for parameter fails to compile.
    return new MainViewModel(vehicle, writer, supervisor, channel, adb, addressBook, diagnostics, setup, capabilities, contributor, trips, hud, cluster, cars, liveRange, carHealth, ignition, lifetime, vehicleLayout, voiceFigures, voice, assistant, translation, supportSender, licence, licenceGate, carStatus, remoteControl, updates, gmsCore);
  }
}
