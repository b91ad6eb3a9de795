/*
 * Holds twenty raw providers and, in injectMembers, hands each one to DoubleCheck.lazy and stores
 * the result in the matching LandaRexApp field through a static setter. Providers pass from create
 * to the constructor to the fields untouched, and injectMembers only connects them to the
 * instance. The setters share no state and none calls a provider, so they can run in any order.
 */
package dev.landarex;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

/**
 * Sets LandaRexApp's injected fields, each as a Lazy, so no dependency is built while the
 * application is being injected. A value is first created when its Lazy.get() is called.
 */
public final class LandaRexApp_MembersInjector implements MembersInjector<LandaRexApp> {
  /**
   * Every provider field is a raw type, so nothing here checks what a provider returns. A mismatch
   * with the application's field type can only show when that Lazy is read.
   */
  private final Provider vehicleRefProvider;

  private final Provider setupRefProvider;

  private final Provider capabilitiesRefProvider;

  private final Provider scopeRefProvider;

  private final Provider clusterRefProvider;

  private final Provider tripsRefProvider;

  private final Provider ignitionRefProvider;

  private final Provider lifetimeRefProvider;

  private final Provider autoStartRefProvider;

  private final Provider appVisibilityRefProvider;

  private final Provider carHealthRefProvider;

  private final Provider licenceRefProvider;

  private final Provider gateRefProvider;

  private final Provider supervisorRefProvider;

  private final Provider carStatusRefProvider;

  private final Provider remoteControlRefProvider;

  private final Provider featureWorkRefProvider;

  private final Provider updatesRefProvider;

  private final Provider adbKeepRefProvider;

  private final Provider gmsCoreRefProvider;

  /**
   * Parameters are assigned by position to same-named fields. Because all twenty share the raw
   * Provider type, swapping two still compiles and silently moves a dependency into another field.
   */
  public LandaRexApp_MembersInjector(Provider vehicleRefProvider,
      Provider setupRefProvider,
      Provider capabilitiesRefProvider,
      Provider scopeRefProvider,
      Provider clusterRefProvider,
      Provider tripsRefProvider,
      Provider ignitionRefProvider,
      Provider lifetimeRefProvider,
      Provider autoStartRefProvider,
      Provider appVisibilityRefProvider,
      Provider carHealthRefProvider,
      Provider licenceRefProvider, Provider gateRefProvider,
      Provider supervisorRefProvider,
      Provider carStatusRefProvider,
      Provider remoteControlRefProvider,
      Provider featureWorkRefProvider,
      Provider updatesRefProvider,
      Provider adbKeepRefProvider,
      Provider gmsCoreRefProvider) {
    // The constructor only stores the references and never calls a provider or checks one for
    // null, so a missing binding surfaces later, in injectMembers.
    this.vehicleRefProvider = vehicleRefProvider;
    this.setupRefProvider = setupRefProvider;
    this.capabilitiesRefProvider = capabilitiesRefProvider;
    this.scopeRefProvider = scopeRefProvider;
    this.clusterRefProvider = clusterRefProvider;
    this.tripsRefProvider = tripsRefProvider;
    this.ignitionRefProvider = ignitionRefProvider;
    this.lifetimeRefProvider = lifetimeRefProvider;
    this.autoStartRefProvider = autoStartRefProvider;
    this.appVisibilityRefProvider = appVisibilityRefProvider;
    this.carHealthRefProvider = carHealthRefProvider;
    this.licenceRefProvider = licenceRefProvider;
    this.gateRefProvider = gateRefProvider;
    this.supervisorRefProvider = supervisorRefProvider;
    this.carStatusRefProvider = carStatusRefProvider;
    this.remoteControlRefProvider = remoteControlRefProvider;
    this.featureWorkRefProvider = featureWorkRefProvider;
    this.updatesRefProvider = updatesRefProvider;
    this.adbKeepRefProvider = adbKeepRefProvider;
    this.gmsCoreRefProvider = gmsCoreRefProvider;
  }

  /**
   * Forwards the same twenty providers, in the same order, to the constructor and returns the
   * injector typed only as a raw MembersInjector.
   */
  public static MembersInjector create(
      Provider vehicleRefProvider, Provider setupRefProvider,
      Provider capabilitiesRefProvider,
      Provider scopeRefProvider,
      Provider clusterRefProvider,
      Provider tripsRefProvider,
      Provider ignitionRefProvider,
      Provider lifetimeRefProvider,
      Provider autoStartRefProvider,
      Provider appVisibilityRefProvider,
      Provider carHealthRefProvider,
      Provider licenceRefProvider, Provider gateRefProvider,
      Provider supervisorRefProvider,
      Provider carStatusRefProvider,
      Provider remoteControlRefProvider,
      Provider featureWorkRefProvider,
      Provider updatesRefProvider,
      Provider adbKeepRefProvider,
      Provider gmsCoreRefProvider) {
    return new LandaRexApp_MembersInjector(vehicleRefProvider, setupRefProvider, capabilitiesRefProvider, scopeRefProvider, clusterRefProvider, tripsRefProvider, ignitionRefProvider, lifetimeRefProvider, autoStartRefProvider, appVisibilityRefProvider, carHealthRefProvider, licenceRefProvider, gateRefProvider, supervisorRefProvider, carStatusRefProvider, remoteControlRefProvider, featureWorkRefProvider, updatesRefProvider, adbKeepRefProvider, gmsCoreRefProvider);
  }

  /**
   * Calling this again replaces every field with new wrappers. Values cached by the earlier Lazy
   * objects are then not reused, unless a provider was already a Lazy itself.
   */
  @Override
  public void injectMembers(LandaRexApp instance) {
    // DoubleCheck.lazy returns the provider unchanged if it is already a Lazy. Otherwise it wraps
    // the provider in an object that calls get() at most once and then returns the cached value. A
    // null provider throws here, and the fields set on the lines after it are left unset.
    injectVehicleRef(instance, DoubleCheck.lazy(vehicleRefProvider));
    injectSetupRef(instance, DoubleCheck.lazy(setupRefProvider));
    injectCapabilitiesRef(instance, DoubleCheck.lazy(capabilitiesRefProvider));
    injectScopeRef(instance, DoubleCheck.lazy(scopeRefProvider));
    injectClusterRef(instance, DoubleCheck.lazy(clusterRefProvider));
    injectTripsRef(instance, DoubleCheck.lazy(tripsRefProvider));
    injectIgnitionRef(instance, DoubleCheck.lazy(ignitionRefProvider));
    injectLifetimeRef(instance, DoubleCheck.lazy(lifetimeRefProvider));
    injectAutoStartRef(instance, DoubleCheck.lazy(autoStartRefProvider));
    injectAppVisibilityRef(instance, DoubleCheck.lazy(appVisibilityRefProvider));
    injectCarHealthRef(instance, DoubleCheck.lazy(carHealthRefProvider));
    injectLicenceRef(instance, DoubleCheck.lazy(licenceRefProvider));
    injectGateRef(instance, DoubleCheck.lazy(gateRefProvider));
    injectSupervisorRef(instance, DoubleCheck.lazy(supervisorRefProvider));
    injectCarStatusRef(instance, DoubleCheck.lazy(carStatusRefProvider));
    injectRemoteControlRef(instance, DoubleCheck.lazy(remoteControlRefProvider));
    injectFeatureWorkRef(instance, DoubleCheck.lazy(featureWorkRefProvider));
    injectUpdatesRef(instance, DoubleCheck.lazy(updatesRefProvider));
    injectAdbKeepRef(instance, DoubleCheck.lazy(adbKeepRefProvider));
    // Last field set. If an earlier call throws, this field and the other remaining fields keep
    // their previous values.
    injectGmsCoreRef(instance, DoubleCheck.lazy(gmsCoreRefProvider));
  }

  /**
   * Writes the field directly, so LandaRexApp's fields must stay non-private and the class must
   * stay in this package. injectMembers uses these setters, and they can also set a single field
   * on its own.
   */
  public static void injectAdbKeepRef(LandaRexApp instance, Lazy adbKeepRef) {
    instance.adbKeepRef = adbKeepRef;
  }

  /**
   * Each setter, like this one, stores the Lazy as given with no null check, so a null argument
   * leaves the field null until something assigns it again.
   */
  public static void injectAppVisibilityRef(LandaRexApp instance,
      Lazy appVisibilityRef) {
    instance.appVisibilityRef = appVisibilityRef;
  }

  public static void injectAutoStartRef(LandaRexApp instance, Lazy autoStartRef) {
    instance.autoStartRef = autoStartRef;
  }

  public static void injectCapabilitiesRef(LandaRexApp instance,
      Lazy capabilitiesRef) {
    instance.capabilitiesRef = capabilitiesRef;
  }

  public static void injectCarHealthRef(LandaRexApp instance, Lazy carHealthRef) {
    instance.carHealthRef = carHealthRef;
  }

  public static void injectCarStatusRef(LandaRexApp instance, Lazy carStatusRef) {
    instance.carStatusRef = carStatusRef;
  }

  public static void injectClusterRef(LandaRexApp instance, Lazy clusterRef) {
    instance.clusterRef = clusterRef;
  }

  public static void injectFeatureWorkRef(LandaRexApp instance,
      Lazy featureWorkRef) {
    instance.featureWorkRef = featureWorkRef;
  }

  public static void injectGateRef(LandaRexApp instance, Lazy gateRef) {
    instance.gateRef = gateRef;
  }

  /**
   * Overwrites any value already in gmsCoreRef, and the old Lazy and whatever it cached are
   * dropped.
   */
  public static void injectGmsCoreRef(LandaRexApp instance, Lazy gmsCoreRef) {
    instance.gmsCoreRef = gmsCoreRef;
  }

  public static void injectIgnitionRef(LandaRexApp instance, Lazy ignitionRef) {
    instance.ignitionRef = ignitionRef;
  }

  public static void injectLicenceRef(LandaRexApp instance, Lazy licenceRef) {
    instance.licenceRef = licenceRef;
  }

  /**
   * lifetimeRef keeps its Lazy for as long as the application holds the field, so any value the
   * Lazy creates stays reachable from the application.
   */
  public static void injectLifetimeRef(LandaRexApp instance, Lazy lifetimeRef) {
    instance.lifetimeRef = lifetimeRef;
  }

  public static void injectRemoteControlRef(LandaRexApp instance,
      Lazy remoteControlRef) {
    instance.remoteControlRef = remoteControlRef;
  }

  /**
   * scopeRef receives a Lazy like every other field. The object behind it is created on the first
   * get(), and later get() calls on that Lazy return the same object.
   */
  public static void injectScopeRef(LandaRexApp instance, Lazy scopeRef) {
    instance.scopeRef = scopeRef;
  }

  public static void injectSetupRef(LandaRexApp instance, Lazy setupRef) {
    instance.setupRef = setupRef;
  }

  public static void injectSupervisorRef(LandaRexApp instance,
      Lazy supervisorRef) {
    instance.supervisorRef = supervisorRef;
  }

  public static void injectTripsRef(LandaRexApp instance, Lazy tripsRef) {
    instance.tripsRef = tripsRef;
  }

  public static void injectUpdatesRef(LandaRexApp instance, Lazy updatesRef) {
    instance.updatesRef = updatesRef;
  }

  /**
   * vehicleRef is the first field injectMembers sets, but the setters are listed alphabetically
   * and nothing depends on either order.
   */
  public static void injectVehicleRef(LandaRexApp instance, Lazy vehicleRef) {
    instance.vehicleRef = vehicleRef;
  }
}
