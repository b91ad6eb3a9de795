/*
 * Builds the app's dependency-injection object graph. A root component holds one process-wide
 * instance per service, created on first request. Child components for retained activity state,
 * activities, fragments, views, view models and services hang off the root and keep references to
 * their parents. Each component creates objects through a SwitchingProvider that switches on an
 * integer id, and the root wraps each provider in DoubleCheck so every service is built once and
 * then reused. The root must be built first, from its ApplicationContextModule. Every other
 * component is reached through builders handed down from it.
 */
package dev.landarex;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import dev.landarex.adb.AdbClient;
import dev.landarex.adb.AdbKeyStore;
import dev.landarex.adbkeep.AdbKeepWatcher;
import dev.landarex.assistant.AssistantController;
import dev.landarex.assistant.AssistantPrefs;
import dev.landarex.assistant.DriverMemory;
import dev.landarex.assistant.ProfileSetupController;
import dev.landarex.car.AddressBook;
import dev.landarex.car.AddressResolutionRunner;
import dev.landarex.car.AppTokenStore;
import dev.landarex.car.CapabilityStore;
import dev.landarex.car.CapabilitySurveyor;
import dev.landarex.car.CarChoiceStore;
import dev.landarex.car.CarHealthMonitor;
import dev.landarex.car.CatalogueContributor;
import dev.landarex.car.CatalogueRepository;
import dev.landarex.car.DiagnosticsStore;
import dev.landarex.car.HelperBinderReceiver;
import dev.landarex.car.HelperBinderReceiver_MembersInjector;
import dev.landarex.car.HelperPrefs;
import dev.landarex.car.HelperSupervisor;
import dev.landarex.car.HelperTransport;
import dev.landarex.car.SetupCoordinator;
import dev.landarex.car.ShellTransport;
import dev.landarex.car.SupportSender;
import dev.landarex.car.VehicleRepository;
import dev.landarex.car.VehicleServiceName;
import dev.landarex.car.VehicleWriter;
import dev.landarex.cluster.ClusterController;
import dev.landarex.cluster.ClusterKeyService;
import dev.landarex.cluster.ClusterKeyService_MembersInjector;
import dev.landarex.cluster.ClusterPrefs;
import dev.landarex.cluster.DashboardFeed;
import dev.landarex.cluster.DashboardHost;
import dev.landarex.cluster.HelperClusterPort;
import dev.landarex.cluster.RecentColourStore;
import dev.landarex.core.hud.GuidanceStore;
import dev.landarex.di.AppModule_AdbClientFactory;
import dev.landarex.di.AppModule_AdbKeyStoreFactory;
import dev.landarex.di.AppModule_GuidanceStoreFactory;
import dev.landarex.di.AppModule_HelperBinderChannelFactory;
import dev.landarex.di.AppModule_IgnitionServiceControlFactory;
import dev.landarex.di.AppModule_ScopeFactory;
import dev.landarex.di.AppModule_TripsFeatureFactory;
import dev.landarex.di.AppModule_VehicleServiceNameFactory;
import dev.landarex.hearing.ArmenianEar;
import dev.landarex.hearing.HearingFilesStore;
import dev.landarex.helper.HelperBinderChannel;
import dev.landarex.hud.HudAccessibilityService;
import dev.landarex.hud.HudAccessibilityService_MembersInjector;
import dev.landarex.hud.HudFeature;
import dev.landarex.hud.HudGrants;
import dev.landarex.hud.HudNotificationListener;
import dev.landarex.hud.HudNotificationListener_MembersInjector;
import dev.landarex.hud.HudPrefs;
import dev.landarex.hud.HudSourceConfig;
import dev.landarex.language.HeadUnitLanguagePort;
import dev.landarex.licence.CarStatusReporter;
import dev.landarex.licence.DeviceIdentity;
import dev.landarex.licence.FeatureWork;
import dev.landarex.licence.LicenceClient;
import dev.landarex.licence.LicenceGate;
import dev.landarex.licence.LicenceManager;
import dev.landarex.licence.LicenceStore;
import dev.landarex.licence.RemoteControlLoop;
import dev.landarex.licence.SentryState;
import dev.landarex.licence.VinFinder;
import dev.landarex.platform.GmsCoreBatteryExemption;
import dev.landarex.service.AutoStartArming;
import dev.landarex.service.IgnitionService;
import dev.landarex.service.IgnitionServiceControl;
import dev.landarex.service.IgnitionService_MembersInjector;
import dev.landarex.service.IgnitionSupervisor;
import dev.landarex.service.ProcessLifetime;
import dev.landarex.service.StartPrefs;
import dev.landarex.sound.EngineSoundFeature;
import dev.landarex.sound.EngineSoundPrefs;
import dev.landarex.translate.ArmenianDictionaryStore;
import dev.landarex.translate.CarTextsPort;
import dev.landarex.translate.DictionaryStore;
import dev.landarex.translate.HomeScreenApps;
import dev.landarex.translate.OverlayJournalStore;
import dev.landarex.translate.ResourceHarvest;
import dev.landarex.translate.TranslationFeature;
import dev.landarex.translate.TranslationHarvest;
import dev.landarex.translate.TranslationPrefs;
import dev.landarex.trips.LiveRange;
import dev.landarex.trips.TripsFeature;
import dev.landarex.ui.ActivationViewModel;
import dev.landarex.ui.ActivationViewModel_HiltModules;
import dev.landarex.ui.ActivationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.ActivationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.AssistantViewModel;
import dev.landarex.ui.AssistantViewModel_HiltModules;
import dev.landarex.ui.AssistantViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.AssistantViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.CarTextsViewModel;
import dev.landarex.ui.CarTextsViewModel_HiltModules;
import dev.landarex.ui.CarTextsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.CarTextsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.DriverMemoryViewModel;
import dev.landarex.ui.DriverMemoryViewModel_HiltModules;
import dev.landarex.ui.DriverMemoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.DriverMemoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.FeaturesViewModel;
import dev.landarex.ui.FeaturesViewModel_HiltModules;
import dev.landarex.ui.FeaturesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.FeaturesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.HeadUnitLanguageViewModel;
import dev.landarex.ui.HeadUnitLanguageViewModel_HiltModules;
import dev.landarex.ui.HeadUnitLanguageViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.HeadUnitLanguageViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.MainActivity;
import dev.landarex.ui.MainActivity_MembersInjector;
import dev.landarex.ui.MainViewModel;
import dev.landarex.ui.MainViewModel_HiltModules;
import dev.landarex.ui.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.TripsViewModel;
import dev.landarex.ui.TripsViewModel_HiltModules;
import dev.landarex.ui.TripsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.TripsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.VehicleLayoutStore;
import dev.landarex.ui.VoiceViewModel;
import dev.landarex.ui.VoiceViewModel_HiltModules;
import dev.landarex.ui.VoiceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.screens.LicenceViewModel;
import dev.landarex.ui.screens.LicenceViewModel_HiltModules;
import dev.landarex.ui.screens.LicenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.screens.LicenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.ui.screens.UpdatesViewModel;
import dev.landarex.ui.screens.UpdatesViewModel_HiltModules;
import dev.landarex.ui.screens.UpdatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import dev.landarex.ui.screens.UpdatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import dev.landarex.update.UpdateManager;
import dev.landarex.update.UpdateStore;
import dev.landarex.voice.AssistantDefaultPort;
import dev.landarex.voice.VoiceAssistActivity;
import dev.landarex.voice.VoiceController;
import dev.landarex.voice.VoiceFiguresStore;
import dev.landarex.voice.VoiceJournalStore;
import dev.landarex.voice.VoiceModelStore;
import dev.landarex.voice.VoicePrefs;
import dev.landarex.voice.VoiceSessionActivity;
import dev.landarex.voice.VoiceSessionHost_MembersInjector;
import dev.landarex.voice.VoiceSessionRouter;
import dev.landarex.widget.AppVisibility;
import dev.landarex.widget.WidgetBounds;
import dev.landarex.widget.WidgetFeature;
import dev.landarex.widget.WidgetPrefs;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

/**
 * Only a namespace for the component classes below. The private constructor keeps it from being
 * instantiated, so the entry point is the static builder() method and the nested types it leads
 * to.
 */
public final class DaggerLandaRexApp_HiltComponents_SingletonC {
  private DaggerLandaRexApp_HiltComponents_SingletonC() {
  }

  /**
   * Creates a new builder for the singleton component.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Collects the single module the root component needs before build() may be called.
   */
  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called. build() rejects a null value, so
     * this field is effectively a required argument.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Preconditions.checkNotNull throws a NullPointerException on a null module, so a null is
     * caught here rather than later in build(). A second call replaces the first module, and only
     * the last one reaches the component.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Each call constructs a new SingletonCImpl, which means a new set of DoubleCheck-cached
     * singletons. Calling it twice in one process yields two separate object graphs that share
     * nothing.
     */
    public LandaRexApp_HiltComponents.SingletonC build() {
      // Throws IllegalStateException when applicationContextModule(...) was never called. Without
      // this check the root would start with a null module and fail later, on the first Context
      // lookup.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Creates a fragment-level component. It carries the root, retained and activity components of
   * the activity that hosts the fragment, so the new component resolves everything through those
   * parents.
   */
  public static final class FragmentCBuilder implements LandaRexApp_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    /**
     * Private, so only ActivityCImpl.fragmentComponentBuilder() can create this builder, and that
     * method always passes the calling activity component and its parents.
     */
    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    /**
     * Rejects a null fragment immediately with a NullPointerException. Like the other setters
     * here, it returns this so calls can be chained before build().
     */
    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public LandaRexApp_HiltComponents.FragmentC build() {
      // Fails with IllegalStateException if fragment(...) was never called. The fragment is
      // required even though the component below keeps no reference to it.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Fragment-level component. It binds nothing of its own: its view-model factory comes from the
   * enclosing activity, and it only hands out builders for views that sit inside the fragment.
   */
  public static final class FragmentCImpl extends LandaRexApp_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * Points at this same instance. It lets child builders receive the component under the same
     * name the other classes use for their parent references.
     */
    private final FragmentCImpl fragmentCImpl = this;

    private FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    /**
     * Reuses the activity's factory. View models requested from a fragment are therefore resolved
     * against the same key map and the same retained component as those of its activity.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Each call returns a new builder tied to this fragment and its ancestors. A view component
     * built from it can therefore reach the singletons through the same root.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Builder for a component scoped to a view hosted inside a fragment. It must be given the View
   * before build().
   */
  public static final class ViewWithFragmentCBuilder implements LandaRexApp_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    /**
     * Receives the whole ancestor chain, up to and including the fragment component, so the view
     * component built later keeps the same lineage.
     */
    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    /**
     * A null view is rejected at once with NullPointerException, not deferred to build().
     */
    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public LandaRexApp_HiltComponents.ViewWithFragmentC build() {
      // Throws IllegalStateException when view(...) was never called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Leaf component for a view inside a fragment. It declares no bindings or inject methods of its
   * own and only stores its ancestor references.
   */
  public static final class ViewWithFragmentCImpl extends LandaRexApp_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Builder for the per-activity component. It is created only by
   * ActivityRetainedCImpl.activityComponentBuilder(), which supplies the retained component that
   * outlives configuration changes.
   */
  public static final class ActivityCBuilder implements LandaRexApp_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * Stores the activity after a null check. A null value throws NullPointerException here.
     */
    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public LandaRexApp_HiltComponents.ActivityC build() {
      // Throws IllegalStateException if no activity was set. Otherwise it creates a new activity
      // component, so every activity instance gets its own.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Per-activity component. It injects the three activity types it knows, exposes the view-model
   * key map and factory, and creates fragment and view builders that pass along this component and
   * its parents.
   */
  public static final class ActivityCImpl extends LandaRexApp_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Refers to this component. Child builders receive it so they can resolve through the activity
     * level.
     */
    private final ActivityCImpl activityCImpl = this;

    private ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Public entry point called during activity injection. It delegates to the private helper that
     * sets each field.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public void injectVoiceAssistActivity(VoiceAssistActivity voiceAssistActivity) {
      injectVoiceAssistActivity2(voiceAssistActivity);
    }

    @Override
    public void injectVoiceSessionActivity(VoiceSessionActivity voiceSessionActivity) {
      injectVoiceSessionActivity2(voiceSessionActivity);
    }

    /**
     * Creates a new InternalFactoryFactory on every call. It pairs the view-model key map with a
     * fresh ViewModelCBuilder that is bound to this activity's retained component.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // The ViewModelCBuilder passed here has not yet been given a SavedStateHandle or
      // ViewModelLifecycle. Whoever builds from it must set both first, or build() throws
      // IllegalStateException.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Returns the set of injectable view-model classes as a map from class to the value each
     * KeyModule supplies. It has 11 entries, one per view model in ViewModelCImpl's map below.
     */
    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Keys are class-name strings wrapped in LazyClassKeyMap, so a lookup by Class goes through
      // the class's name. Each name here must therefore match a name in getHiltViewModelMap.
      // newMapBuilder(11) sizes the map for exactly these 11 entries.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(11).put(ActivationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ActivationViewModel_HiltModules.KeyModule.provide()).put(AssistantViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AssistantViewModel_HiltModules.KeyModule.provide()).put(CarTextsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, CarTextsViewModel_HiltModules.KeyModule.provide()).put(DriverMemoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DriverMemoryViewModel_HiltModules.KeyModule.provide()).put(FeaturesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeaturesViewModel_HiltModules.KeyModule.provide()).put(HeadUnitLanguageViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HeadUnitLanguageViewModel_HiltModules.KeyModule.provide()).put(LicenceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, LicenceViewModel_HiltModules.KeyModule.provide()).put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide()).put(TripsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, TripsViewModel_HiltModules.KeyModule.provide()).put(UpdatesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, UpdatesViewModel_HiltModules.KeyModule.provide()).put(VoiceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, VoiceViewModel_HiltModules.KeyModule.provide()).build());
    }

    /**
     * Another fresh, unconfigured ViewModelCBuilder over the same parents as the one inside
     * getHiltInternalFactoryFactory.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Passes this activity component down, so fragments built from it resolve through this
     * activity and its retained component.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Builder for views attached directly to the activity, as opposed to views inside a fragment.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each field is filled with the root singleton: the first call builds it and later calls reuse
     * it. Unlike the voice activities below, MainActivity gets all five objects eagerly, so
     * injecting it constructs any of them, and their dependencies, that do not yet exist.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectLifetime(instance, singletonCImpl.processLifetimeProvider.get());
      MainActivity_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      MainActivity_MembersInjector.injectLicence(instance, singletonCImpl.licenceManagerProvider.get());
      MainActivity_MembersInjector.injectUpdates(instance, singletonCImpl.updateManagerProvider.get());
      MainActivity_MembersInjector.injectGmsCore(instance, singletonCImpl.gmsCoreBatteryExemptionProvider.get());
      return instance;
    }

    /**
     * The router and voice controller are wrapped in DoubleCheck.lazy, so injecting this activity
     * does not construct either one. Each is built on the Lazy's first get() and is the same root
     * singleton other users see. The licence gate is resolved eagerly.
     */
    private VoiceAssistActivity injectVoiceAssistActivity2(VoiceAssistActivity instance) {
      VoiceSessionHost_MembersInjector.injectRouterLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceSessionRouterProvider));
      VoiceSessionHost_MembersInjector.injectVoiceLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceControllerProvider));
      VoiceSessionHost_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }

    /**
     * Uses the same VoiceSessionHost_MembersInjector calls as VoiceAssistActivity, so both
     * activities get identical dependencies. A change to one injection list has to be matched in
     * the other.
     */
    private VoiceSessionActivity injectVoiceSessionActivity2(VoiceSessionActivity instance) {
      VoiceSessionHost_MembersInjector.injectRouterLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceSessionRouterProvider));
      VoiceSessionHost_MembersInjector.injectVoiceLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceControllerProvider));
      VoiceSessionHost_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }
  }

  /**
   * Builder for a view component directly under an activity. It needs the View before build().
   */
  public static final class ViewCBuilder implements LandaRexApp_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    /**
     * Throws IllegalStateException when no view was supplied. Otherwise it creates a component
     * holding the activity lineage.
     */
    @Override
    public LandaRexApp_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Leaf component for a view attached to an activity. It declares no bindings of its own.
   */
  public static final class ViewCImpl extends LandaRexApp_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    private ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Builder for a view-model component. Both a SavedStateHandle and a ViewModelLifecycle are
   * mandatory.
   */
  public static final class ViewModelCBuilder implements LandaRexApp_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    /**
     * A null handle is rejected immediately with NullPointerException.
     */
    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    /**
     * The lifecycle is null-checked like the handle. Both setters return this for chaining.
     */
    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public LandaRexApp_HiltComponents.ViewModelC build() {
      // Both requirements are checked in order. A missing SavedStateHandle is reported before a
      // missing lifecycle, each as IllegalStateException.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Component that owns one provider per view-model class. Its providers are not wrapped in
   * DoubleCheck, so each get() constructs a new view model from the root singletons.
   */
  public static final class ViewModelCImpl extends LandaRexApp_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Like the other ten view-model providers, this is assigned once in initialize() and stays
     * null until then. The constructor calls initialize() before the component can be used.
     */
    private Provider<ActivationViewModel> activationViewModelProvider;

    private Provider<AssistantViewModel> assistantViewModelProvider;

    private Provider<CarTextsViewModel> carTextsViewModelProvider;

    private Provider<DriverMemoryViewModel> driverMemoryViewModelProvider;

    private Provider<FeaturesViewModel> featuresViewModelProvider;

    private Provider<HeadUnitLanguageViewModel> headUnitLanguageViewModelProvider;

    private Provider<LicenceViewModel> licenceViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<TripsViewModel> tripsViewModelProvider;

    private Provider<UpdatesViewModel> updatesViewModelProvider;

    private Provider<VoiceViewModel> voiceViewModelProvider;

    /**
     * The constructor stores its parents and then runs initialize(). The handle and lifecycle
     * arguments reach initialize(), but none of the eleven providers it creates takes either of
     * them.
     */
    private ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // Ids 0 to 10 here select the cases in this class's own SwitchingProvider. They are
      // unrelated to the root's ids that share the same numbers.
      this.activationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.assistantViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.carTextsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.driverMemoryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.featuresViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.headUnitLanguageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.licenceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.tripsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.updatesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.voiceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
    }

    /**
     * The raw Provider casts are needed because generics are invariant: a
     * Provider<ActivationViewModel> is not a Provider<ViewModel>, even though every value it
     * returns is a ViewModel.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // The keys must line up with getViewModelKeys in ActivityCImpl. A class listed there but
      // missing here would pass the key check and then have no provider to create it.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(11).put(ActivationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) activationViewModelProvider)).put(AssistantViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) assistantViewModelProvider)).put(CarTextsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) carTextsViewModelProvider)).put(DriverMemoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) driverMemoryViewModelProvider)).put(FeaturesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) featuresViewModelProvider)).put(HeadUnitLanguageViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) headUnitLanguageViewModelProvider)).put(LicenceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) licenceViewModelProvider)).put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider)).put(TripsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) tripsViewModelProvider)).put(UpdatesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) updatesViewModelProvider)).put(VoiceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) voiceViewModelProvider)).build());
    }

    /**
     * Always empty: none of the view models here are registered for assisted creation, so
     * everything is served from getHiltViewModelMap.
     */
    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * Single Provider class for all eleven view models. The id chosen in initialize() decides
     * which constructor get() runs.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      /**
       * Fixed at construction. An id with no matching case makes get() throw AssertionError.
       */
      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case pulls its arguments from root singletons. Building one view model therefore
        // constructs any singleton it needs that does not exist yet, such as the VehicleRepository
        // chain for MainViewModel.
        switch (id) {
          case 0: // dev.landarex.ui.ActivationViewModel 
          return (T) new ActivationViewModel(singletonCImpl.licenceManagerProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.diagnosticsStoreProvider.get(), singletonCImpl.supportSenderProvider.get());

          case 1: // dev.landarex.ui.AssistantViewModel 
          return (T) new AssistantViewModel(singletonCImpl.assistantControllerProvider.get());

          case 2: // dev.landarex.ui.CarTextsViewModel 
          // The Context comes from applicationContextModule each time. Every view model taking a
          // Context therefore gets the application context, never an activity.
          return (T) new CarTextsViewModel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.carTextsPortProvider.get(), singletonCImpl.supportSenderProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.homeScreenAppsProvider.get());

          case 3: // dev.landarex.ui.DriverMemoryViewModel 
          return (T) new DriverMemoryViewModel(singletonCImpl.driverMemoryProvider.get(), singletonCImpl.profileSetupControllerProvider.get());

          case 4: // dev.landarex.ui.FeaturesViewModel 
          // Needs twelve arguments. A get() builds any missing HUD, cluster, widget, translation,
          // dashboard and engine-sound singletons, plus their dependencies, before the view model
          // itself exists.
          return (T) new FeaturesViewModel(singletonCImpl.hudFeatureProvider.get(), singletonCImpl.clusterControllerProvider.get(), singletonCImpl.autoStartArmingProvider.get(), singletonCImpl.capabilitySurveyorProvider.get(), singletonCImpl.helperPrefsProvider.get(), singletonCImpl.widgetFeatureProvider.get(), singletonCImpl.translationFeatureProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.dashboardHostProvider.get(), singletonCImpl.dashboardFeedProvider.get(), singletonCImpl.recentColourStoreProvider.get(), singletonCImpl.engineSoundFeatureProvider.get());

          case 5: // dev.landarex.ui.HeadUnitLanguageViewModel 
          return (T) new HeadUnitLanguageViewModel(singletonCImpl.headUnitLanguagePortProvider.get());

          case 6: // dev.landarex.ui.screens.LicenceViewModel 
          return (T) new LicenceViewModel(singletonCImpl.licenceManagerProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.carStatusReporterProvider.get());

          case 7: // dev.landarex.ui.MainViewModel 
          // The widest consumer: thirty singletons are resolved in argument order. The first
          // MainViewModel request can therefore be expensive if little of the graph has been built
          // yet.
          return (T) new MainViewModel(singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.vehicleWriterProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.helperBinderChannelProvider.get(), singletonCImpl.adbClientProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.diagnosticsStoreProvider.get(), singletonCImpl.setupCoordinatorProvider.get(), singletonCImpl.capabilitySurveyorProvider.get(), singletonCImpl.catalogueContributorProvider.get(), singletonCImpl.tripsFeatureProvider.get(), singletonCImpl.hudFeatureProvider.get(), singletonCImpl.clusterControllerProvider.get(), singletonCImpl.carChoiceStoreProvider.get(), singletonCImpl.liveRangeProvider.get(), singletonCImpl.carHealthMonitorProvider.get(), singletonCImpl.ignitionSupervisorProvider.get(), singletonCImpl.processLifetimeProvider.get(), singletonCImpl.vehicleLayoutStoreProvider.get(), singletonCImpl.voiceFiguresStoreProvider.get(), singletonCImpl.voiceControllerProvider.get(), singletonCImpl.assistantControllerProvider.get(), singletonCImpl.translationFeatureProvider.get(), singletonCImpl.supportSenderProvider.get(), singletonCImpl.licenceManagerProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.carStatusReporterProvider.get(), singletonCImpl.remoteControlLoopProvider.get(), singletonCImpl.updateManagerProvider.get(), singletonCImpl.gmsCoreBatteryExemptionProvider.get());

          case 8: // dev.landarex.ui.TripsViewModel 
          return (T) new TripsViewModel(singletonCImpl.tripsFeatureProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // dev.landarex.ui.screens.UpdatesViewModel 
          return (T) new UpdatesViewModel(singletonCImpl.updateManagerProvider.get());

          case 10: // dev.landarex.ui.VoiceViewModel 
          return (T) new VoiceViewModel(singletonCImpl.voiceControllerProvider.get(), singletonCImpl.voiceSessionRouterProvider.get());

          // Reached only if initialize() hands out an id without a matching case. The id is
          // reported in the error.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the per-service component. It is handed out by the root's
   * serviceComponentBuilder().
   */
  public static final class ServiceCBuilder implements LandaRexApp_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    /**
     * Throws IllegalStateException when service(...) was never called. Otherwise a new component
     * is created for that service instance.
     */
    @Override
    public LandaRexApp_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Per-service component. It injects the four service types listed below, and every value it
   * injects comes from a root singleton.
   */
  public static final class ServiceCImpl extends LandaRexApp_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    private ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    /**
     * Each public inject method delegates to a private helper that sets fields through the
     * matching MembersInjector.
     */
    @Override
    public void injectHudNotificationListener(HudNotificationListener hudNotificationListener) {
      injectHudNotificationListener2(hudNotificationListener);
    }

    @Override
    public void injectHudAccessibilityService(HudAccessibilityService hudAccessibilityService) {
      injectHudAccessibilityService2(hudAccessibilityService);
    }

    @Override
    public void injectIgnitionService(IgnitionService ignitionService) {
      injectIgnitionService2(ignitionService);
    }

    @Override
    public void injectClusterKeyService(ClusterKeyService clusterKeyService) {
      injectClusterKeyService2(clusterKeyService);
    }

    /**
     * The guidance store, source config, coroutine scope and licence gate are all root singletons.
     * This listener therefore shares the same GuidanceStore that HudFeature and
     * HudAccessibilityService receive.
     */
    private HudNotificationListener injectHudNotificationListener2(HudNotificationListener instance) {
      HudNotificationListener_MembersInjector.injectStore(instance, singletonCImpl.guidanceStoreProvider.get());
      HudNotificationListener_MembersInjector.injectConfig(instance, singletonCImpl.hudSourceConfigProvider.get());
      HudNotificationListener_MembersInjector.injectScope(instance, singletonCImpl.scopeProvider.get());
      HudNotificationListener_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }

    /**
     * Gets the same GuidanceStore and HudSourceConfig instances as the notification listener, plus
     * the process lifetime and licence gate, all resolved eagerly.
     */
    private HudAccessibilityService injectHudAccessibilityService2(HudAccessibilityService instance) {
      HudAccessibilityService_MembersInjector.injectStore(instance, singletonCImpl.guidanceStoreProvider.get());
      HudAccessibilityService_MembersInjector.injectConfig(instance, singletonCImpl.hudSourceConfigProvider.get());
      HudAccessibilityService_MembersInjector.injectLifetime(instance, singletonCImpl.processLifetimeProvider.get());
      HudAccessibilityService_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }

    /**
     * Hud, widget, engine sound, car health, cluster and gate are built eagerly at injection.
     * Voice and translation arrive as Lazy handles and are not constructed until the service first
     * calls get() on them.
     */
    private IgnitionService injectIgnitionService2(IgnitionService instance) {
      IgnitionService_MembersInjector.injectHud(instance, singletonCImpl.hudFeatureProvider.get());
      IgnitionService_MembersInjector.injectWidget(instance, singletonCImpl.widgetFeatureProvider.get());
      IgnitionService_MembersInjector.injectEngineSound(instance, singletonCImpl.engineSoundFeatureProvider.get());
      IgnitionService_MembersInjector.injectCarHealth(instance, singletonCImpl.carHealthMonitorProvider.get());
      IgnitionService_MembersInjector.injectCluster(instance, singletonCImpl.clusterControllerProvider.get());
      // Deferring VoiceController also defers the voice-side graph it pulls in, including its
      // session router and assistant controller, until first use.
      IgnitionService_MembersInjector.injectVoiceLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceControllerProvider));
      IgnitionService_MembersInjector.injectTranslationLazy(instance, DoubleCheck.lazy(singletonCImpl.translationFeatureProvider));
      IgnitionService_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }

    /**
     * As in IgnitionService, the cluster controller, lifetime and gate are built at injection,
     * while the voice and translation features stay behind DoubleCheck.lazy.
     */
    private ClusterKeyService injectClusterKeyService2(ClusterKeyService instance) {
      ClusterKeyService_MembersInjector.injectController(instance, singletonCImpl.clusterControllerProvider.get());
      ClusterKeyService_MembersInjector.injectVoiceLazy(instance, DoubleCheck.lazy(singletonCImpl.voiceControllerProvider));
      ClusterKeyService_MembersInjector.injectTranslationLazy(instance, DoubleCheck.lazy(singletonCImpl.translationFeatureProvider));
      ClusterKeyService_MembersInjector.injectLifetime(instance, singletonCImpl.processLifetimeProvider.get());
      ClusterKeyService_MembersInjector.injectGate(instance, singletonCImpl.licenceGateProvider.get());
      return instance;
    }
  }

  /**
   * Root component. It holds one DoubleCheck-wrapped provider per application-wide type, injects
   * the application and the helper binder receiver, and creates retained and service components on
   * request.
   */
  public static final class SingletonCImpl extends LandaRexApp_HiltComponents.SingletonC {
    /**
     * The source of every Context handed out below. Each provideContext call reads from this
     * module.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Refers to this component. SwitchingProvider instances are given it so their get() can read
     * the provider fields here.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Shared by nearly every long-lived object built below. Because the provider is
     * DoubleCheck-wrapped, they all receive one and the same CoroutineScope.
     */
    private Provider<CoroutineScope> scopeProvider;

    private Provider<AddressBook> addressBookProvider;

    private Provider<AdbKeyStore> adbKeyStoreProvider;

    private Provider<AdbClient> adbClientProvider;

    private Provider<HelperPrefs> helperPrefsProvider;

    private Provider<AppTokenStore> appTokenStoreProvider;

    /**
     * Handed eagerly both to HelperSupervisor and to HelperBinderReceiver's injection, so the
     * receiver and the supervisor hold the same channel instance.
     */
    private Provider<HelperBinderChannel> helperBinderChannelProvider;

    private Provider<HelperSupervisor> helperSupervisorProvider;

    private Provider<HelperTransport> helperTransportProvider;

    private Provider<VehicleServiceName> vehicleServiceNameProvider;

    private Provider<ShellTransport> shellTransportProvider;

    private Provider<CatalogueRepository> catalogueRepositoryProvider;

    private Provider<AddressResolutionRunner> addressResolutionRunnerProvider;

    private Provider<VehicleRepository> vehicleRepositoryProvider;

    private Provider<ClusterPrefs> clusterPrefsProvider;

    private Provider<LiveRange> liveRangeProvider;

    private Provider<TripsFeature> tripsFeatureProvider;

    private Provider<DashboardFeed> dashboardFeedProvider;

    private Provider<LicenceStore> licenceStoreProvider;

    private Provider<LicenceClient> licenceClientProvider;

    private Provider<DeviceIdentity> deviceIdentityProvider;

    private Provider<VinFinder> vinFinderProvider;

    private Provider<LicenceManager> licenceManagerProvider;

    private Provider<LicenceGate> licenceGateProvider;

    private Provider<DashboardHost> dashboardHostProvider;

    private Provider<HelperClusterPort> helperClusterPortProvider;

    private Provider<CapabilityStore> capabilityStoreProvider;

    private Provider<CapabilitySurveyor> capabilitySurveyorProvider;

    private Provider<SetupCoordinator> setupCoordinatorProvider;

    private Provider<ClusterController> clusterControllerProvider;

    private Provider<IgnitionServiceControl> ignitionServiceControlProvider;

    private Provider<IgnitionSupervisor> ignitionSupervisorProvider;

    private Provider<StartPrefs> startPrefsProvider;

    private Provider<HudPrefs> hudPrefsProvider;

    private Provider<AutoStartArming> autoStartArmingProvider;

    private Provider<ProcessLifetime> processLifetimeProvider;

    private Provider<AppVisibility> appVisibilityProvider;

    private Provider<CarHealthMonitor> carHealthMonitorProvider;

    private Provider<SentryState> sentryStateProvider;

    private Provider<AdbKeepWatcher> adbKeepWatcherProvider;

    private Provider<CarStatusReporter> carStatusReporterProvider;

    private Provider<VehicleWriter> vehicleWriterProvider;

    private Provider<RemoteControlLoop> remoteControlLoopProvider;

    private Provider<FeatureWork> featureWorkProvider;

    private Provider<UpdateStore> updateStoreProvider;

    private Provider<UpdateManager> updateManagerProvider;

    private Provider<GmsCoreBatteryExemption> gmsCoreBatteryExemptionProvider;

    private Provider<HudSourceConfig> hudSourceConfigProvider;

    private Provider<HudGrants> hudGrantsProvider;

    private Provider<GuidanceStore> guidanceStoreProvider;

    private Provider<HudFeature> hudFeatureProvider;

    private Provider<VoicePrefs> voicePrefsProvider;

    private Provider<VoiceModelStore> voiceModelStoreProvider;

    private Provider<VoiceFiguresStore> voiceFiguresStoreProvider;

    private Provider<VoiceSessionRouter> voiceSessionRouterProvider;

    private Provider<AssistantDefaultPort> assistantDefaultPortProvider;

    private Provider<VoiceJournalStore> voiceJournalStoreProvider;

    private Provider<AssistantPrefs> assistantPrefsProvider;

    private Provider<DriverMemory> driverMemoryProvider;

    private Provider<HearingFilesStore> hearingFilesStoreProvider;

    private Provider<ArmenianEar> armenianEarProvider;

    private Provider<AssistantController> assistantControllerProvider;

    private Provider<VoiceController> voiceControllerProvider;

    private Provider<CatalogueContributor> catalogueContributorProvider;

    private Provider<DiagnosticsStore> diagnosticsStoreProvider;

    private Provider<SupportSender> supportSenderProvider;

    private Provider<CarTextsPort> carTextsPortProvider;

    private Provider<HomeScreenApps> homeScreenAppsProvider;

    private Provider<ProfileSetupController> profileSetupControllerProvider;

    private Provider<WidgetPrefs> widgetPrefsProvider;

    private Provider<WidgetBounds> widgetBoundsProvider;

    private Provider<WidgetFeature> widgetFeatureProvider;

    private Provider<TranslationPrefs> translationPrefsProvider;

    private Provider<DictionaryStore> dictionaryStoreProvider;

    private Provider<TranslationHarvest> translationHarvestProvider;

    private Provider<ResourceHarvest> resourceHarvestProvider;

    private Provider<OverlayJournalStore> overlayJournalStoreProvider;

    private Provider<ArmenianDictionaryStore> armenianDictionaryStoreProvider;

    private Provider<TranslationFeature> translationFeatureProvider;

    private Provider<RecentColourStore> recentColourStoreProvider;

    private Provider<EngineSoundPrefs> engineSoundPrefsProvider;

    private Provider<EngineSoundFeature> engineSoundFeatureProvider;

    private Provider<HeadUnitLanguagePort> headUnitLanguagePortProvider;

    private Provider<CarChoiceStore> carChoiceStoreProvider;

    private Provider<VehicleLayoutStore> vehicleLayoutStoreProvider;

    /**
     * Runs the four initialize methods in order. Between them they fill every provider field
     * before the constructor returns. Nothing is constructed here: a SwitchingProvider reads the
     * other fields only when get() is called, so field order matters only for the DelegateFactory
     * step.
     */
    private SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);

    }

    /**
     * Ids do not follow field order. VehicleRepository has id 0 but is assigned after its
     * dependencies, while AdbKeyStore (6) is assigned before AdbClient (5). The case label in
     * SwitchingProvider.get() is what ties an id to a type.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider caches the first value its delegate returns and gives it back on
      // every later get(), using double-checked locking so concurrent first calls still yield a
      // single instance.
      this.scopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 1));
      this.addressBookProvider = DoubleCheck.provider(new SwitchingProvider<AddressBook>(singletonCImpl, 2));
      this.adbKeyStoreProvider = DoubleCheck.provider(new SwitchingProvider<AdbKeyStore>(singletonCImpl, 6));
      // Example: the first adbClientProvider.get() runs case 5, which calls
      // adbKeyStoreProvider.get() (case 6). That call builds the key store from the application
      // context and caches it, so a later direct request for the key store returns that same
      // object.
      this.adbClientProvider = DoubleCheck.provider(new SwitchingProvider<AdbClient>(singletonCImpl, 5));
      this.helperPrefsProvider = DoubleCheck.provider(new SwitchingProvider<HelperPrefs>(singletonCImpl, 9));
      this.appTokenStoreProvider = DoubleCheck.provider(new SwitchingProvider<AppTokenStore>(singletonCImpl, 8));
      this.helperBinderChannelProvider = DoubleCheck.provider(new SwitchingProvider<HelperBinderChannel>(singletonCImpl, 7));
      this.helperSupervisorProvider = DoubleCheck.provider(new SwitchingProvider<HelperSupervisor>(singletonCImpl, 4));
      this.helperTransportProvider = DoubleCheck.provider(new SwitchingProvider<HelperTransport>(singletonCImpl, 3));
      this.vehicleServiceNameProvider = DoubleCheck.provider(new SwitchingProvider<VehicleServiceName>(singletonCImpl, 11));
      this.shellTransportProvider = DoubleCheck.provider(new SwitchingProvider<ShellTransport>(singletonCImpl, 10));
      this.catalogueRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<CatalogueRepository>(singletonCImpl, 12));
      this.addressResolutionRunnerProvider = DoubleCheck.provider(new SwitchingProvider<AddressResolutionRunner>(singletonCImpl, 13));
      // Resolving this first builds a long chain. Case 0 asks for scope (1), address book (2) and
      // helper transport (3), which needs helper supervisor (4). That in turn needs ADB client (5,
      // using key store 6) and binder channel (7, using token store 8 and prefs 9). Shell
      // transport (10, 11), catalogue (12) and the resolution runner (13) follow.
      this.vehicleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<VehicleRepository>(singletonCImpl, 0));
      this.clusterPrefsProvider = DoubleCheck.provider(new SwitchingProvider<ClusterPrefs>(singletonCImpl, 18));
      this.liveRangeProvider = DoubleCheck.provider(new SwitchingProvider<LiveRange>(singletonCImpl, 20));
      this.tripsFeatureProvider = DoubleCheck.provider(new SwitchingProvider<TripsFeature>(singletonCImpl, 21));
      this.dashboardFeedProvider = DoubleCheck.provider(new SwitchingProvider<DashboardFeed>(singletonCImpl, 19));
      this.licenceStoreProvider = DoubleCheck.provider(new SwitchingProvider<LicenceStore>(singletonCImpl, 24));
      this.licenceClientProvider = DoubleCheck.provider(new SwitchingProvider<LicenceClient>(singletonCImpl, 25));
      this.deviceIdentityProvider = DoubleCheck.provider(new SwitchingProvider<DeviceIdentity>(singletonCImpl, 26));
      this.vinFinderProvider = DoubleCheck.provider(new SwitchingProvider<VinFinder>(singletonCImpl, 27));
      // LicenceManager (23) is assigned before LicenceGate (22) here, but neither is built yet.
      // The gate's first get() calls this provider, which builds the manager with its store,
      // client, device identity and VinFinder.
      this.licenceManagerProvider = DoubleCheck.provider(new SwitchingProvider<LicenceManager>(singletonCImpl, 23));
      this.licenceGateProvider = DoubleCheck.provider(new SwitchingProvider<LicenceGate>(singletonCImpl, 22));
      // DashboardHost depends on the licence gate and dashboard feed. Whoever asks for it first
      // therefore also triggers the vehicle repository and licence chains, unless they already
      // exist.
      this.dashboardHostProvider = DoubleCheck.provider(new SwitchingProvider<DashboardHost>(singletonCImpl, 17));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      // HelperClusterPort receives DashboardHost through DoubleCheck.lazy. Building the port does
      // not build the host, and its first get() returns the same cached DashboardHost singleton.
      this.helperClusterPortProvider = DoubleCheck.provider(new SwitchingProvider<HelperClusterPort>(singletonCImpl, 16));
      this.capabilityStoreProvider = DoubleCheck.provider(new SwitchingProvider<CapabilityStore>(singletonCImpl, 28));
      this.capabilitySurveyorProvider = DoubleCheck.provider(new SwitchingProvider<CapabilitySurveyor>(singletonCImpl, 15));
      this.setupCoordinatorProvider = DoubleCheck.provider(new SwitchingProvider<SetupCoordinator>(singletonCImpl, 14));
      // ClusterController takes DashboardHost eagerly, unlike HelperClusterPort. Constructing the
      // controller therefore constructs the host and its dashboard feed as well.
      this.clusterControllerProvider = DoubleCheck.provider(new SwitchingProvider<ClusterController>(singletonCImpl, 29));
      this.ignitionServiceControlProvider = DoubleCheck.provider(new SwitchingProvider<IgnitionServiceControl>(singletonCImpl, 31));
      this.ignitionSupervisorProvider = DoubleCheck.provider(new SwitchingProvider<IgnitionSupervisor>(singletonCImpl, 30));
      this.startPrefsProvider = DoubleCheck.provider(new SwitchingProvider<StartPrefs>(singletonCImpl, 33));
      this.hudPrefsProvider = DoubleCheck.provider(new SwitchingProvider<HudPrefs>(singletonCImpl, 35));
      this.autoStartArmingProvider = DoubleCheck.provider(new SwitchingProvider<AutoStartArming>(singletonCImpl, 34));
      // ProcessLifetime (32) needs StartPrefs (33) and AutoStartArming (34), and AutoStartArming
      // itself reads StartPrefs again. The DoubleCheck cache makes both receive the same
      // StartPrefs object.
      this.processLifetimeProvider = DoubleCheck.provider(new SwitchingProvider<ProcessLifetime>(singletonCImpl, 32));
      this.appVisibilityProvider = DoubleCheck.provider(new SwitchingProvider<AppVisibility>(singletonCImpl, 36));
      this.carHealthMonitorProvider = DoubleCheck.provider(new SwitchingProvider<CarHealthMonitor>(singletonCImpl, 37));
      this.sentryStateProvider = DoubleCheck.provider(new SwitchingProvider<SentryState>(singletonCImpl, 39));
      this.adbKeepWatcherProvider = DoubleCheck.provider(new SwitchingProvider<AdbKeepWatcher>(singletonCImpl, 40));
      // CarStatusReporter takes DashboardHost and AdbKeepWatcher lazily, so building it eagerly
      // constructs only the licence, sentry and helper pieces among its arguments.
      this.carStatusReporterProvider = DoubleCheck.provider(new SwitchingProvider<CarStatusReporter>(singletonCImpl, 38));
      this.vehicleWriterProvider = DoubleCheck.provider(new SwitchingProvider<VehicleWriter>(singletonCImpl, 42));
      this.remoteControlLoopProvider = DoubleCheck.provider(new SwitchingProvider<RemoteControlLoop>(singletonCImpl, 41));
      this.featureWorkProvider = DoubleCheck.provider(new SwitchingProvider<FeatureWork>(singletonCImpl, 43));
      this.updateStoreProvider = DoubleCheck.provider(new SwitchingProvider<UpdateStore>(singletonCImpl, 45));
      this.updateManagerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateManager>(singletonCImpl, 44));
      this.gmsCoreBatteryExemptionProvider = DoubleCheck.provider(new SwitchingProvider<GmsCoreBatteryExemption>(singletonCImpl, 46));
      this.hudSourceConfigProvider = DoubleCheck.provider(new SwitchingProvider<HudSourceConfig>(singletonCImpl, 48));
      this.hudGrantsProvider = DoubleCheck.provider(new SwitchingProvider<HudGrants>(singletonCImpl, 49));
      this.guidanceStoreProvider = DoubleCheck.provider(new SwitchingProvider<GuidanceStore>(singletonCImpl, 50));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      this.hudFeatureProvider = DoubleCheck.provider(new SwitchingProvider<HudFeature>(singletonCImpl, 47));
      this.voicePrefsProvider = DoubleCheck.provider(new SwitchingProvider<VoicePrefs>(singletonCImpl, 53));
      this.voiceModelStoreProvider = DoubleCheck.provider(new SwitchingProvider<VoiceModelStore>(singletonCImpl, 54));
      this.voiceFiguresStoreProvider = DoubleCheck.provider(new SwitchingProvider<VoiceFiguresStore>(singletonCImpl, 55));
      // VoiceSessionRouter and VoiceController refer to each other: the controller takes the
      // router directly, and the router takes a Lazy of the controller. The router's provider
      // therefore starts as an empty DelegateFactory, and its real provider is attached after the
      // controller's provider exists. A get() on it before that attachment would throw
      // IllegalStateException.
      this.voiceSessionRouterProvider = new DelegateFactory<VoiceSessionRouter>();
      this.assistantDefaultPortProvider = DoubleCheck.provider(new SwitchingProvider<AssistantDefaultPort>(singletonCImpl, 56));
      this.voiceJournalStoreProvider = DoubleCheck.provider(new SwitchingProvider<VoiceJournalStore>(singletonCImpl, 57));
      this.assistantPrefsProvider = DoubleCheck.provider(new SwitchingProvider<AssistantPrefs>(singletonCImpl, 59));
      this.driverMemoryProvider = DoubleCheck.provider(new SwitchingProvider<DriverMemory>(singletonCImpl, 60));
      this.hearingFilesStoreProvider = DoubleCheck.provider(new SwitchingProvider<HearingFilesStore>(singletonCImpl, 62));
      this.armenianEarProvider = DoubleCheck.provider(new SwitchingProvider<ArmenianEar>(singletonCImpl, 61));
      this.assistantControllerProvider = DoubleCheck.provider(new SwitchingProvider<AssistantController>(singletonCImpl, 58));
      // The real router provider is attached right after this line. Trace:
      // voiceControllerProvider.get() runs case 52, which asks the router delegate for case 51.
      // That builds the router with only a Lazy of the controller, so the controller's provider is
      // not re-entered while it is still under construction.
      this.voiceControllerProvider = DoubleCheck.provider(new SwitchingProvider<VoiceController>(singletonCImpl, 52));
      ((DelegateFactory<VoiceSessionRouter>) voiceSessionRouterProvider).setDelegatedProvider(DoubleCheck.provider(new SwitchingProvider<VoiceSessionRouter>(singletonCImpl, 51)));
      // CatalogueContributor (64) is assigned before DiagnosticsStore (63) because the store takes
      // the contributor among its twelve arguments. Both still resolve lazily through their ids.
      this.catalogueContributorProvider = DoubleCheck.provider(new SwitchingProvider<CatalogueContributor>(singletonCImpl, 64));
      this.diagnosticsStoreProvider = DoubleCheck.provider(new SwitchingProvider<DiagnosticsStore>(singletonCImpl, 63));
      this.supportSenderProvider = DoubleCheck.provider(new SwitchingProvider<SupportSender>(singletonCImpl, 65));
      this.carTextsPortProvider = DoubleCheck.provider(new SwitchingProvider<CarTextsPort>(singletonCImpl, 66));
      this.homeScreenAppsProvider = DoubleCheck.provider(new SwitchingProvider<HomeScreenApps>(singletonCImpl, 67));
      this.profileSetupControllerProvider = DoubleCheck.provider(new SwitchingProvider<ProfileSetupController>(singletonCImpl, 68));
      this.widgetPrefsProvider = DoubleCheck.provider(new SwitchingProvider<WidgetPrefs>(singletonCImpl, 70));
      this.widgetBoundsProvider = DoubleCheck.provider(new SwitchingProvider<WidgetBounds>(singletonCImpl, 71));
      this.widgetFeatureProvider = DoubleCheck.provider(new SwitchingProvider<WidgetFeature>(singletonCImpl, 69));
      this.translationPrefsProvider = DoubleCheck.provider(new SwitchingProvider<TranslationPrefs>(singletonCImpl, 73));
      this.dictionaryStoreProvider = DoubleCheck.provider(new SwitchingProvider<DictionaryStore>(singletonCImpl, 74));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // The last batch. After initialize4 returns, every provider field of the root is non-null,
      // and the component can serve any binding or create child components.
      this.translationHarvestProvider = DoubleCheck.provider(new SwitchingProvider<TranslationHarvest>(singletonCImpl, 75));
      this.resourceHarvestProvider = DoubleCheck.provider(new SwitchingProvider<ResourceHarvest>(singletonCImpl, 76));
      this.overlayJournalStoreProvider = DoubleCheck.provider(new SwitchingProvider<OverlayJournalStore>(singletonCImpl, 77));
      this.armenianDictionaryStoreProvider = DoubleCheck.provider(new SwitchingProvider<ArmenianDictionaryStore>(singletonCImpl, 78));
      // TranslationFeature (72) pulls in the translation stores assigned just above, as well as
      // cluster, widget-bounds, home-screen-apps and licence singletons. Its first construction
      // can therefore be broad.
      this.translationFeatureProvider = DoubleCheck.provider(new SwitchingProvider<TranslationFeature>(singletonCImpl, 72));
      this.recentColourStoreProvider = DoubleCheck.provider(new SwitchingProvider<RecentColourStore>(singletonCImpl, 79));
      this.engineSoundPrefsProvider = DoubleCheck.provider(new SwitchingProvider<EngineSoundPrefs>(singletonCImpl, 81));
      this.engineSoundFeatureProvider = DoubleCheck.provider(new SwitchingProvider<EngineSoundFeature>(singletonCImpl, 80));
      this.headUnitLanguagePortProvider = DoubleCheck.provider(new SwitchingProvider<HeadUnitLanguagePort>(singletonCImpl, 82));
      this.carChoiceStoreProvider = DoubleCheck.provider(new SwitchingProvider<CarChoiceStore>(singletonCImpl, 83));
      this.vehicleLayoutStoreProvider = DoubleCheck.provider(new SwitchingProvider<VehicleLayoutStore>(singletonCImpl, 84));
    }

    /**
     * Public inject entry for the application object. It delegates to the helper that assigns its
     * Lazy fields.
     */
    @Override
    public void injectLandaRexApp(LandaRexApp landaRexApp) {
      injectLandaRexApp2(landaRexApp);
    }

    /**
     * Public inject entry for the broadcast receiver. Only the binder channel is set.
     */
    @Override
    public void injectHelperBinderReceiver(HelperBinderReceiver helperBinderReceiver) {
      injectHelperBinderReceiver2(helperBinderReceiver);
    }

    /**
     * An empty set means no module contributes this flag, so the fragment context behaviour it
     * controls stays at the library's default.
     */
    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      return Collections.<Boolean>emptySet();
    }

    /**
     * Each call returns a new builder. The retained component it builds gets its own
     * RetainedLifecycleImpl.
     */
    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * Each call returns a builder whose component resolves everything through this root, so
     * services share the root singletons.
     */
    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Like the three entry points after it, this returns the cached root singleton, building it
     * and its dependencies on the first call from any path.
     */
    @Override
    public HudFeature hudFeature() {
      return hudFeatureProvider.get();
    }

    @Override
    public ProcessLifetime processLifetime() {
      return processLifetimeProvider.get();
    }

    @Override
    public LicenceGate licenceGate() {
      return licenceGateProvider.get();
    }

    @Override
    public UpdateManager updateManager() {
      return updateManagerProvider.get();
    }

    /**
     * All twenty fields are DoubleCheck.lazy handles, so injecting the application constructs none
     * of these services. Each is built on its first get(), and then again resolves to the one root
     * singleton, the same object an activity or service would receive.
     */
    private LandaRexApp injectLandaRexApp2(LandaRexApp instance) {
      // The VehicleRepository behind this Lazy is the instance every ViewModel and feature
      // receives. Calling get() here first builds the whole transport chain traced at its
      // provider.
      LandaRexApp_MembersInjector.injectVehicleRef(instance, DoubleCheck.lazy(vehicleRepositoryProvider));
      LandaRexApp_MembersInjector.injectSetupRef(instance, DoubleCheck.lazy(setupCoordinatorProvider));
      LandaRexApp_MembersInjector.injectCapabilitiesRef(instance, DoubleCheck.lazy(capabilitySurveyorProvider));
      LandaRexApp_MembersInjector.injectScopeRef(instance, DoubleCheck.lazy(scopeProvider));
      LandaRexApp_MembersInjector.injectClusterRef(instance, DoubleCheck.lazy(clusterControllerProvider));
      LandaRexApp_MembersInjector.injectTripsRef(instance, DoubleCheck.lazy(tripsFeatureProvider));
      LandaRexApp_MembersInjector.injectIgnitionRef(instance, DoubleCheck.lazy(ignitionSupervisorProvider));
      LandaRexApp_MembersInjector.injectLifetimeRef(instance, DoubleCheck.lazy(processLifetimeProvider));
      LandaRexApp_MembersInjector.injectAutoStartRef(instance, DoubleCheck.lazy(autoStartArmingProvider));
      LandaRexApp_MembersInjector.injectAppVisibilityRef(instance, DoubleCheck.lazy(appVisibilityProvider));
      LandaRexApp_MembersInjector.injectCarHealthRef(instance, DoubleCheck.lazy(carHealthMonitorProvider));
      LandaRexApp_MembersInjector.injectLicenceRef(instance, DoubleCheck.lazy(licenceManagerProvider));
      LandaRexApp_MembersInjector.injectGateRef(instance, DoubleCheck.lazy(licenceGateProvider));
      LandaRexApp_MembersInjector.injectSupervisorRef(instance, DoubleCheck.lazy(helperSupervisorProvider));
      LandaRexApp_MembersInjector.injectCarStatusRef(instance, DoubleCheck.lazy(carStatusReporterProvider));
      LandaRexApp_MembersInjector.injectRemoteControlRef(instance, DoubleCheck.lazy(remoteControlLoopProvider));
      LandaRexApp_MembersInjector.injectFeatureWorkRef(instance, DoubleCheck.lazy(featureWorkProvider));
      LandaRexApp_MembersInjector.injectUpdatesRef(instance, DoubleCheck.lazy(updateManagerProvider));
      LandaRexApp_MembersInjector.injectAdbKeepRef(instance, DoubleCheck.lazy(adbKeepWatcherProvider));
      LandaRexApp_MembersInjector.injectGmsCoreRef(instance, DoubleCheck.lazy(gmsCoreBatteryExemptionProvider));
      return instance;
    }

    /**
     * The binder channel is resolved eagerly, so receiving a broadcast builds the channel and its
     * token store and helper prefs if they do not exist yet.
     */
    private HelperBinderReceiver injectHelperBinderReceiver2(HelperBinderReceiver instance) {
      HelperBinderReceiver_MembersInjector.injectHolder(instance, helperBinderChannelProvider.get());
      return instance;
    }

    /**
     * Single Provider class for every root binding. The int id picks the constructor or module
     * factory in get(), and it is always wrapped by DoubleCheck, so each case runs at most once
     * per root component.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      /**
       * Set from the initialize methods. Any value outside 0 to 84 ends in AssertionError from
       * get().
       */
      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // The unchecked (T) casts are erased at run time. If an id were paired with the wrong type
        // parameter, the mismatch would show up only as a ClassCastException where the caller uses
        // the result.
        switch (id) {
          case 0: // dev.landarex.car.VehicleRepository 
          // Arguments are resolved left to right. The scope, address book, transports, supervisor,
          // prefs, catalogue and resolution runner all exist once this constructor runs.
          return (T) new VehicleRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.helperTransportProvider.get(), singletonCImpl.shellTransportProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.helperPrefsProvider.get(), singletonCImpl.catalogueRepositoryProvider.get(), singletonCImpl.addressResolutionRunnerProvider.get());

          case 1: // kotlinx.coroutines.CoroutineScope 
          // Produced by the module's factory and cached by DoubleCheck, so every consumer gets
          // this one CoroutineScope.
          return (T) AppModule_ScopeFactory.scope();

          case 2: // dev.landarex.car.AddressBook 
          return (T) new AddressBook();

          case 3: // dev.landarex.car.HelperTransport 
          // HelperTransport gets the same HelperSupervisor instance that VehicleRepository, setup
          // and many features receive.
          return (T) new HelperTransport(singletonCImpl.helperSupervisorProvider.get());

          case 4: // dev.landarex.car.HelperSupervisor 
          // The supervisor ties the ADB client, binder channel and helper prefs together. Building
          // it builds all three, each cached for later users.
          return (T) new HelperSupervisor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.adbClientProvider.get(), singletonCImpl.helperBinderChannelProvider.get(), singletonCImpl.helperPrefsProvider.get());

          case 5: // dev.landarex.adb.AdbClient 
          // The ADB client comes from a module factory that takes the key store. The same
          // AdbClient reaches the shell transport, setup, diagnostics, sentry and HUD grants.
          return (T) AppModule_AdbClientFactory.adbClient(singletonCImpl.adbKeyStoreProvider.get());

          case 6: // dev.landarex.adb.AdbKeyStore 
          return (T) AppModule_AdbKeyStoreFactory.adbKeyStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 7: // dev.landarex.helper.HelperBinderChannel 
          return (T) AppModule_HelperBinderChannelFactory.helperBinderChannel(singletonCImpl.appTokenStoreProvider.get());

          case 8: // dev.landarex.car.AppTokenStore 
          return (T) new AppTokenStore(singletonCImpl.helperPrefsProvider.get());

          case 9: // dev.landarex.car.HelperPrefs 
          return (T) new HelperPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 10: // dev.landarex.car.ShellTransport 
          return (T) new ShellTransport(singletonCImpl.adbClientProvider.get(), singletonCImpl.vehicleServiceNameProvider.get());

          case 11: // dev.landarex.car.VehicleServiceName 
          return (T) AppModule_VehicleServiceNameFactory.vehicleServiceName();

          case 12: // dev.landarex.car.CatalogueRepository 
          return (T) new CatalogueRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.helperSupervisorProvider.get());

          case 13: // dev.landarex.car.AddressResolutionRunner 
          return (T) new AddressResolutionRunner(singletonCImpl.catalogueRepositoryProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.helperTransportProvider.get(), singletonCImpl.shellTransportProvider.get());

          case 14: // dev.landarex.car.SetupCoordinator 
          return (T) new SetupCoordinator(singletonCImpl.helperPrefsProvider.get(), singletonCImpl.adbClientProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.catalogueRepositoryProvider.get(), singletonCImpl.addressResolutionRunnerProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.capabilitySurveyorProvider.get());

          case 15: // dev.landarex.car.CapabilitySurveyor 
          return (T) new CapabilitySurveyor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.helperClusterPortProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.catalogueRepositoryProvider.get(), singletonCImpl.capabilityStoreProvider.get());

          case 16: // dev.landarex.cluster.HelperClusterPort 
          // The DashboardHost argument is wrapped in DoubleCheck.lazy, so building this port
          // leaves the host unbuilt. The host needs the feed, repository and licence gate, which
          // would otherwise all be constructed here.
          return (T) new HelperClusterPort(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.scopeProvider.get(), DoubleCheck.lazy(singletonCImpl.dashboardHostProvider));

          case 17: // dev.landarex.cluster.DashboardHost 
          // Takes the licence gate eagerly. The first dashboard host therefore also builds
          // LicenceGate and LicenceManager, if nothing else has.
          return (T) new DashboardHost(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.clusterPrefsProvider.get(), singletonCImpl.dashboardFeedProvider.get(), singletonCImpl.licenceGateProvider.get());

          case 18: // dev.landarex.cluster.ClusterPrefs 
          return (T) new ClusterPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 19: // dev.landarex.cluster.DashboardFeed 
          return (T) new DashboardFeed(singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.liveRangeProvider.get(), singletonCImpl.tripsFeatureProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.clusterPrefsProvider.get());

          case 20: // dev.landarex.trips.LiveRange 
          return (T) new LiveRange(singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.scopeProvider.get());

          case 21: // dev.landarex.trips.TripsFeature 
          return (T) AppModule_TripsFeatureFactory.tripsFeature(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 22: // dev.landarex.licence.LicenceGate 
          // LicenceGate wraps the single LicenceManager and the shared scope. Every consumer that
          // takes a gate sees the same gate object.
          return (T) new LicenceGate(singletonCImpl.licenceManagerProvider.get(), singletonCImpl.scopeProvider.get());

          case 23: // dev.landarex.licence.LicenceManager 
          // VinFinder in turn needs the helper supervisor and ADB client. Building the licence
          // manager can therefore start the helper chain too.
          return (T) new LicenceManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.licenceStoreProvider.get(), singletonCImpl.licenceClientProvider.get(), singletonCImpl.deviceIdentityProvider.get(), singletonCImpl.vinFinderProvider.get(), singletonCImpl.scopeProvider.get());

          case 24: // dev.landarex.licence.LicenceStore 
          return (T) new LicenceStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 25: // dev.landarex.licence.LicenceClient 
          return (T) new LicenceClient();

          case 26: // dev.landarex.licence.DeviceIdentity 
          return (T) new DeviceIdentity(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 27: // dev.landarex.licence.VinFinder 
          return (T) new VinFinder(singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.adbClientProvider.get());

          case 28: // dev.landarex.car.CapabilityStore 
          return (T) new CapabilityStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 29: // dev.landarex.cluster.ClusterController 
          return (T) new ClusterController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.helperClusterPortProvider.get(), singletonCImpl.clusterPrefsProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.dashboardHostProvider.get(), singletonCImpl.licenceGateProvider.get());

          case 30: // dev.landarex.service.IgnitionSupervisor 
          return (T) new IgnitionSupervisor(singletonCImpl.ignitionServiceControlProvider.get(), singletonCImpl.scopeProvider.get());

          case 31: // dev.landarex.service.IgnitionServiceControl 
          return (T) AppModule_IgnitionServiceControlFactory.ignitionServiceControl(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 32: // dev.landarex.service.ProcessLifetime 
          // Receives the same StartPrefs instance that AutoStartArming receives one step down.
          return (T) new ProcessLifetime(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.startPrefsProvider.get(), singletonCImpl.autoStartArmingProvider.get());

          case 33: // dev.landarex.service.StartPrefs 
          return (T) new StartPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 34: // dev.landarex.service.AutoStartArming 
          return (T) new AutoStartArming(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.startPrefsProvider.get(), singletonCImpl.hudPrefsProvider.get(), singletonCImpl.clusterPrefsProvider.get());

          case 35: // dev.landarex.hud.HudPrefs 
          return (T) new HudPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 36: // dev.landarex.widget.AppVisibility 
          return (T) new AppVisibility();

          case 37: // dev.landarex.car.CarHealthMonitor 
          return (T) new CarHealthMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.tripsFeatureProvider.get(), singletonCImpl.scopeProvider.get());

          case 38: // dev.landarex.licence.CarStatusReporter 
          // The dashboard host and ADB keep watcher are passed lazily. This reporter can be built
          // before either exists, and each appears only on its first get().
          return (T) new CarStatusReporter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.licenceManagerProvider.get(), singletonCImpl.licenceClientProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.sentryStateProvider.get(), singletonCImpl.helperSupervisorProvider.get(), DoubleCheck.lazy(singletonCImpl.dashboardHostProvider), DoubleCheck.lazy(singletonCImpl.adbKeepWatcherProvider));

          case 39: // dev.landarex.licence.SentryState 
          return (T) new SentryState(singletonCImpl.adbClientProvider.get());

          case 40: // dev.landarex.adbkeep.AdbKeepWatcher 
          return (T) new AdbKeepWatcher(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.adbClientProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.autoStartArmingProvider.get());

          case 41: // dev.landarex.licence.RemoteControlLoop 
          // Needs the vehicle writer, repository, status reporter and sentry state eagerly.
          // Building this loop therefore constructs most of the car-control graph.
          return (T) new RemoteControlLoop(singletonCImpl.licenceManagerProvider.get(), singletonCImpl.licenceClientProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.vehicleWriterProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.carStatusReporterProvider.get(), singletonCImpl.sentryStateProvider.get(), singletonCImpl.scopeProvider.get());

          case 42: // dev.landarex.car.VehicleWriter 
          return (T) new VehicleWriter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.licenceGateProvider.get());

          case 43: // dev.landarex.licence.FeatureWork 
          return (T) new FeatureWork(singletonCImpl.licenceGateProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.tripsFeatureProvider.get(), singletonCImpl.carHealthMonitorProvider.get(), singletonCImpl.scopeProvider.get());

          case 44: // dev.landarex.update.UpdateManager 
          return (T) new UpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.licenceClientProvider.get(), singletonCImpl.licenceManagerProvider.get(), singletonCImpl.updateStoreProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.scopeProvider.get());

          case 45: // dev.landarex.update.UpdateStore 
          return (T) new UpdateStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 46: // dev.landarex.platform.GmsCoreBatteryExemption 
          return (T) new GmsCoreBatteryExemption(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.adbClientProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.scopeProvider.get());

          case 47: // dev.landarex.hud.HudFeature 
          return (T) new HudFeature(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.hudPrefsProvider.get(), singletonCImpl.hudSourceConfigProvider.get(), singletonCImpl.hudGrantsProvider.get(), singletonCImpl.guidanceStoreProvider.get(), singletonCImpl.licenceGateProvider.get());

          case 48: // dev.landarex.hud.HudSourceConfig 
          return (T) new HudSourceConfig(singletonCImpl.hudPrefsProvider.get());

          case 49: // dev.landarex.hud.HudGrants 
          return (T) new HudGrants(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.adbClientProvider.get());

          case 50: // dev.landarex.core.hud.GuidanceStore 
          return (T) AppModule_GuidanceStoreFactory.guidanceStore();

          case 51: // dev.landarex.voice.VoiceSessionRouter 
          // The VoiceController comes only through DoubleCheck.lazy, which keeps the
          // router-controller cycle from recursing. Resolving that Lazy while this constructor
          // still runs would re-enter the controller's provider while it is mid-construction.
          return (T) new VoiceSessionRouter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.appVisibilityProvider.get(), DoubleCheck.lazy(singletonCImpl.voiceControllerProvider), singletonCImpl.scopeProvider.get());

          case 52: // dev.landarex.voice.VoiceController 
          // The router argument comes from voiceSessionRouterProvider, the DelegateFactory filled
          // in during initialize3. Asking for it here builds the router, which holds only a Lazy
          // back to this controller.
          return (T) new VoiceController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.voicePrefsProvider.get(), singletonCImpl.voiceModelStoreProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.vehicleWriterProvider.get(), singletonCImpl.voiceFiguresStoreProvider.get(), singletonCImpl.voiceSessionRouterProvider.get(), singletonCImpl.clusterControllerProvider.get(), singletonCImpl.assistantDefaultPortProvider.get(), singletonCImpl.voiceJournalStoreProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.assistantControllerProvider.get(), singletonCImpl.hearingFilesStoreProvider.get());

          case 53: // dev.landarex.voice.VoicePrefs 
          return (T) new VoicePrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 54: // dev.landarex.voice.VoiceModelStore 
          return (T) new VoiceModelStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 55: // dev.landarex.voice.VoiceFiguresStore 
          return (T) new VoiceFiguresStore();

          case 56: // dev.landarex.voice.AssistantDefaultPort 
          return (T) new AssistantDefaultPort(singletonCImpl.helperSupervisorProvider.get());

          case 57: // dev.landarex.voice.VoiceJournalStore 
          return (T) new VoiceJournalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 58: // dev.landarex.assistant.AssistantController 
          // The assistant controller receives the same VoicePrefs and VoiceFiguresStore singletons
          // that the voice controller uses, along with ArmenianEar and driver memory.
          return (T) new AssistantController(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.assistantPrefsProvider.get(), singletonCImpl.voicePrefsProvider.get(), singletonCImpl.driverMemoryProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.voiceFiguresStoreProvider.get(), singletonCImpl.clusterControllerProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.licenceManagerProvider.get(), singletonCImpl.scopeProvider.get(), singletonCImpl.armenianEarProvider.get());

          case 59: // dev.landarex.assistant.AssistantPrefs 
          return (T) new AssistantPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 60: // dev.landarex.assistant.DriverMemory 
          return (T) new DriverMemory(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 61: // dev.landarex.hearing.ArmenianEar 
          // ArmenianEar shares its HearingFilesStore with VoiceController, since both read the one
          // cached instance.
          return (T) new ArmenianEar(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.hearingFilesStoreProvider.get(), singletonCImpl.scopeProvider.get());

          case 62: // dev.landarex.hearing.HearingFilesStore 
          return (T) new HearingFilesStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 63: // dev.landarex.car.DiagnosticsStore 
          // Takes twelve singletons eagerly, including setup and ADB keep watcher. Opening
          // diagnostics may therefore build much of the car and helper graph.
          return (T) new DiagnosticsStore(singletonCImpl.adbClientProvider.get(), singletonCImpl.helperSupervisorProvider.get(), singletonCImpl.helperBinderChannelProvider.get(), singletonCImpl.helperPrefsProvider.get(), singletonCImpl.catalogueRepositoryProvider.get(), singletonCImpl.addressBookProvider.get(), singletonCImpl.addressResolutionRunnerProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.vehicleWriterProvider.get(), singletonCImpl.setupCoordinatorProvider.get(), singletonCImpl.catalogueContributorProvider.get(), singletonCImpl.adbKeepWatcherProvider.get());

          case 64: // dev.landarex.car.CatalogueContributor 
          return (T) new CatalogueContributor(singletonCImpl.helperPrefsProvider.get(), singletonCImpl.catalogueRepositoryProvider.get());

          case 65: // dev.landarex.car.SupportSender 
          return (T) new SupportSender(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 66: // dev.landarex.translate.CarTextsPort 
          return (T) new CarTextsPort(singletonCImpl.helperSupervisorProvider.get());

          case 67: // dev.landarex.translate.HomeScreenApps 
          return (T) new HomeScreenApps(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 68: // dev.landarex.assistant.ProfileSetupController 
          // Depends on both assistant and voice controllers, so building it builds the voice cycle
          // through the DelegateFactory route described in initialize3.
          return (T) new ProfileSetupController(singletonCImpl.driverMemoryProvider.get(), singletonCImpl.assistantControllerProvider.get(), singletonCImpl.voiceControllerProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.scopeProvider.get());

          case 69: // dev.landarex.widget.WidgetFeature 
          // Shares WidgetBounds with TranslationFeature and AppVisibility with the voice router
          // and engine sound, each as a single cached instance.
          return (T) new WidgetFeature(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.widgetPrefsProvider.get(), singletonCImpl.appVisibilityProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.tripsFeatureProvider.get(), singletonCImpl.liveRangeProvider.get(), singletonCImpl.helperClusterPortProvider.get(), singletonCImpl.widgetBoundsProvider.get(), singletonCImpl.licenceGateProvider.get());

          case 70: // dev.landarex.widget.WidgetPrefs 
          return (T) new WidgetPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 71: // dev.landarex.widget.WidgetBounds 
          return (T) new WidgetBounds();

          case 72: // dev.landarex.translate.TranslationFeature 
          return (T) new TranslationFeature(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.translationPrefsProvider.get(), singletonCImpl.dictionaryStoreProvider.get(), singletonCImpl.translationHarvestProvider.get(), singletonCImpl.resourceHarvestProvider.get(), singletonCImpl.helperClusterPortProvider.get(), singletonCImpl.clusterControllerProvider.get(), singletonCImpl.overlayJournalStoreProvider.get(), singletonCImpl.widgetBoundsProvider.get(), singletonCImpl.licenceGateProvider.get(), singletonCImpl.homeScreenAppsProvider.get(), singletonCImpl.armenianDictionaryStoreProvider.get());

          case 73: // dev.landarex.translate.TranslationPrefs 
          return (T) new TranslationPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 74: // dev.landarex.translate.DictionaryStore 
          return (T) new DictionaryStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 75: // dev.landarex.translate.TranslationHarvest 
          return (T) new TranslationHarvest(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 76: // dev.landarex.translate.ResourceHarvest 
          return (T) new ResourceHarvest(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 77: // dev.landarex.translate.OverlayJournalStore 
          return (T) new OverlayJournalStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 78: // dev.landarex.translate.ArmenianDictionaryStore 
          return (T) new ArmenianDictionaryStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get());

          case 79: // dev.landarex.cluster.RecentColourStore 
          return (T) new RecentColourStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 80: // dev.landarex.sound.EngineSoundFeature 
          // VoiceController is passed as a Lazy, so enabling engine sound does not construct the
          // voice graph until the feature calls get().
          return (T) new EngineSoundFeature(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.scopeProvider.get(), singletonCImpl.engineSoundPrefsProvider.get(), singletonCImpl.vehicleRepositoryProvider.get(), singletonCImpl.licenceGateProvider.get(), DoubleCheck.lazy(singletonCImpl.voiceControllerProvider), singletonCImpl.appVisibilityProvider.get(), singletonCImpl.widgetPrefsProvider.get());

          case 81: // dev.landarex.sound.EngineSoundPrefs 
          return (T) new EngineSoundPrefs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 82: // dev.landarex.language.HeadUnitLanguagePort 
          return (T) new HeadUnitLanguagePort(singletonCImpl.helperSupervisorProvider.get());

          case 83: // dev.landarex.car.CarChoiceStore 
          return (T) new CarChoiceStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 84: // dev.landarex.ui.VehicleLayoutStore 
          return (T) new VehicleLayoutStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only if an id handed out in the initialize methods has no case above. The
          // message carries the id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builder for the retained component that outlives activity recreation. A SavedStateHandleHolder
   * is mandatory.
   */
  public static final class ActivityRetainedCBuilder implements LandaRexApp_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      // Rejects null with NullPointerException at once.
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public LandaRexApp_HiltComponents.ActivityRetainedC build() {
      // Throws IllegalStateException if savedStateHandleHolder(...) was not called.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Retained component shared by an activity across configuration changes. Its activity builders
   * and view-model builders use it as the middle link to the root.
   */
  public static final class ActivityRetainedCImpl extends LandaRexApp_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Scoped to this retained component: each ActivityRetainedCImpl gets its own lifecycle object,
     * which is reused for every call on that component.
     */
    private Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    private ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // The DoubleCheck wrapper means a second getActivityRetainedLifecycle() call on the same
      // component returns the first RetainedLifecycleImpl, not a new one.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Every activity component built from here shares this retained component, and with it the
      // same retained lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns the cached lifecycle, building it on the first call.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Provider for the single binding of the retained component. It follows the same id-dispatch
     * pattern as the root's SwitchingProvider.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          // A new RetainedLifecycleImpl per retained component. Caching comes from the DoubleCheck
          // set up in initialize().
          return (T) new RetainedLifecycleImpl();

          // Only id 0 exists, so any other value reaching get() throws AssertionError carrying
          // that id.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
