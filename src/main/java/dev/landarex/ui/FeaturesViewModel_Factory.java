/*
 * Supplies FeaturesViewModel instances to Dagger. Twelve javax.inject providers cover HUD,
 * cluster, auto-start, capability, helper preference, widget, translation, Context, dashboard,
 * colour and engine-sound dependencies, and all are stored at construction. Each get reads every
 * provider once and passes the results, in the same fixed order, to the static newInstance, which
 * calls the FeaturesViewModel constructor. The static create and newInstance let callers build the
 * factory or the view model without an instance of this class.
 */
package dev.landarex.ui;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.car.CapabilitySurveyor;
import dev.landarex.car.HelperPrefs;
import dev.landarex.cluster.ClusterController;
import dev.landarex.cluster.DashboardFeed;
import dev.landarex.cluster.DashboardHost;
import dev.landarex.cluster.RecentColourStore;
import dev.landarex.hud.HudFeature;
import dev.landarex.service.AutoStartArming;
import dev.landarex.sound.EngineSoundFeature;
import dev.landarex.translate.TranslationFeature;
import dev.landarex.widget.WidgetFeature;

public final class FeaturesViewModel_Factory implements Provider<FeaturesViewModel> {
  private final javax.inject.Provider<HudFeature> hudProvider;

  private final javax.inject.Provider<ClusterController> clusterProvider;

  private final javax.inject.Provider<AutoStartArming> autoStartProvider;

  private final javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider;

  private final javax.inject.Provider<HelperPrefs> helperPrefsProvider;

  private final javax.inject.Provider<WidgetFeature> widgetProvider;

  private final javax.inject.Provider<TranslationFeature> translationProvider;

  /**
   * This Context provider is read on every get, so which Context the view model holds depends
   * entirely on the binding behind it.
   */
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Its value reaches the view model through the newInstance parameter named mounts.
   */
  private final javax.inject.Provider<DashboardHost> dashboardHostProvider;

  private final javax.inject.Provider<DashboardFeed> dashboardFeedProvider;

  private final javax.inject.Provider<RecentColourStore> recentColourStoreProvider;

  private final javax.inject.Provider<EngineSoundFeature> engineSoundProvider;

  public FeaturesViewModel_Factory(javax.inject.Provider<HudFeature> hudProvider,
      javax.inject.Provider<ClusterController> clusterProvider, javax.inject.Provider<AutoStartArming> autoStartProvider,
      javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider,
      javax.inject.Provider<HelperPrefs> helperPrefsProvider, javax.inject.Provider<WidgetFeature> widgetProvider,
      javax.inject.Provider<TranslationFeature> translationProvider, javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DashboardHost> dashboardHostProvider, javax.inject.Provider<DashboardFeed> dashboardFeedProvider,
      javax.inject.Provider<RecentColourStore> recentColourStoreProvider,
      javax.inject.Provider<EngineSoundFeature> engineSoundProvider) {
    this.hudProvider = hudProvider;
    this.clusterProvider = clusterProvider;
    this.autoStartProvider = autoStartProvider;
    this.capabilitiesProvider = capabilitiesProvider;
    this.helperPrefsProvider = helperPrefsProvider;
    this.widgetProvider = widgetProvider;
    this.translationProvider = translationProvider;
    this.contextProvider = contextProvider;
    this.dashboardHostProvider = dashboardHostProvider;
    this.dashboardFeedProvider = dashboardFeedProvider;
    this.recentColourStoreProvider = recentColourStoreProvider;
    this.engineSoundProvider = engineSoundProvider;
  }

  @Override
  public FeaturesViewModel get() {
    // All twelve providers are read on every call, in declaration order, so a provider that does
    // work or has side effects when asked runs once per view model. Each call returns a new
    // FeaturesViewModel, and its dependencies are shared only as far as each provider's scoping
    // allows.
    return newInstance(hudProvider.get(), clusterProvider.get(), autoStartProvider.get(), capabilitiesProvider.get(), helperPrefsProvider.get(), widgetProvider.get(), translationProvider.get(), contextProvider.get(), dashboardHostProvider.get(), dashboardFeedProvider.get(), recentColourStoreProvider.get(), engineSoundProvider.get());
  }

  /**
   * Only wraps the twelve providers in a new factory; none of them is read until get runs.
   */
  public static FeaturesViewModel_Factory create(javax.inject.Provider<HudFeature> hudProvider,
      javax.inject.Provider<ClusterController> clusterProvider, javax.inject.Provider<AutoStartArming> autoStartProvider,
      javax.inject.Provider<CapabilitySurveyor> capabilitiesProvider,
      javax.inject.Provider<HelperPrefs> helperPrefsProvider, javax.inject.Provider<WidgetFeature> widgetProvider,
      javax.inject.Provider<TranslationFeature> translationProvider, javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<DashboardHost> dashboardHostProvider, javax.inject.Provider<DashboardFeed> dashboardFeedProvider,
      javax.inject.Provider<RecentColourStore> recentColourStoreProvider,
      javax.inject.Provider<EngineSoundFeature> engineSoundProvider) {
    return new FeaturesViewModel_Factory(hudProvider, clusterProvider, autoStartProvider, capabilitiesProvider, helperPrefsProvider, widgetProvider, translationProvider, contextProvider, dashboardHostProvider, dashboardFeedProvider, recentColourStoreProvider, engineSoundProvider);
  }

  /**
   * Every parameter has a distinct type, so putting arguments in the wrong order fails to compile
   * rather than silently swapping dependencies. The names mounts and recentColours are the ones
   * passed on for the dashboard host and the recent colour store.
   */
  public static FeaturesViewModel newInstance(HudFeature hud, ClusterController cluster,
      AutoStartArming autoStart, CapabilitySurveyor capabilities, HelperPrefs helperPrefs,
      WidgetFeature widget, TranslationFeature translation, Context context, DashboardHost mounts,
      DashboardFeed feed, RecentColourStore recentColours, EngineSoundFeature engineSound) {
    return new FeaturesViewModel(hud, cluster, autoStart, capabilities, helperPrefs, widget, translation, context, mounts, feed, recentColours, engineSound);
  }
}
