/*
 * Supplies TranslationFeature objects, whose constructor takes thirteen collaborators: a Context,
 * a CoroutineScope, TranslationPrefs, DictionaryStore, TranslationHarvest, ResourceHarvest,
 * HelperClusterPort, ClusterController, OverlayJournalStore, WidgetBounds, LicenceGate,
 * HomeScreenApps and ArmenianDictionaryStore. The factory holds one provider per collaborator and
 * reads none of them until get() runs. get() then pulls every value in constructor order and hands
 * them to newInstance, which calls the constructor. Arguments are matched by position in the
 * constructor, create, get and newInstance. Because every parameter type differs, a misordered
 * list fails to compile rather than silently swapping values.
 */
package dev.landarex.translate;

import android.content.Context;

import dagger.internal.Provider;

import dev.landarex.cluster.ClusterController;
import dev.landarex.cluster.HelperClusterPort;
import dev.landarex.licence.LicenceGate;
import dev.landarex.widget.WidgetBounds;

import kotlinx.coroutines.CoroutineScope;

public final class TranslationFeature_Factory implements Provider<TranslationFeature> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  private final javax.inject.Provider<TranslationPrefs> prefsProvider;

  private final javax.inject.Provider<DictionaryStore> dictionaryStoreProvider;

  /**
   * The two harvest providers stay separate because TranslationHarvest and ResourceHarvest are
   * distinct types, each with its own factory taking a Context and a scope.
   */
  private final javax.inject.Provider<TranslationHarvest> harvestProvider;

  private final javax.inject.Provider<ResourceHarvest> resourcesProvider;

  private final javax.inject.Provider<HelperClusterPort> portProvider;

  private final javax.inject.Provider<ClusterController> clusterProvider;

  private final javax.inject.Provider<OverlayJournalStore> journalStoreProvider;

  private final javax.inject.Provider<WidgetBounds> widgetBoundsProvider;

  private final javax.inject.Provider<LicenceGate> gateProvider;

  private final javax.inject.Provider<HomeScreenApps> homeAppsProvider;

  private final javax.inject.Provider<ArmenianDictionaryStore> armenianDictionaryProvider;

  /**
   * Only stores references and calls no provider, so nothing is constructed until get().
   */
  public TranslationFeature_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<TranslationPrefs> prefsProvider,
      javax.inject.Provider<DictionaryStore> dictionaryStoreProvider,
      javax.inject.Provider<TranslationHarvest> harvestProvider, javax.inject.Provider<ResourceHarvest> resourcesProvider,
      javax.inject.Provider<HelperClusterPort> portProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<OverlayJournalStore> journalStoreProvider,
      javax.inject.Provider<WidgetBounds> widgetBoundsProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<HomeScreenApps> homeAppsProvider,
      javax.inject.Provider<ArmenianDictionaryStore> armenianDictionaryProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
    this.prefsProvider = prefsProvider;
    this.dictionaryStoreProvider = dictionaryStoreProvider;
    this.harvestProvider = harvestProvider;
    this.resourcesProvider = resourcesProvider;
    this.portProvider = portProvider;
    this.clusterProvider = clusterProvider;
    this.journalStoreProvider = journalStoreProvider;
    this.widgetBoundsProvider = widgetBoundsProvider;
    this.gateProvider = gateProvider;
    this.homeAppsProvider = homeAppsProvider;
    this.armenianDictionaryProvider = armenianDictionaryProvider;
  }

  @Override
  public TranslationFeature get() {
    // Java evaluates these arguments left to right, so any creation work inside the providers
    // happens in this order, Context first and ArmenianDictionaryStore last. Each call builds a
    // new TranslationFeature.
    return newInstance(contextProvider.get(), scopeProvider.get(), prefsProvider.get(), dictionaryStoreProvider.get(), harvestProvider.get(), resourcesProvider.get(), portProvider.get(), clusterProvider.get(), journalStoreProvider.get(), widgetBoundsProvider.get(), gateProvider.get(), homeAppsProvider.get(), armenianDictionaryProvider.get());
  }

  /**
   * Takes the same thirteen providers in the same order as the constructor.
   */
  public static TranslationFeature_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider, javax.inject.Provider<TranslationPrefs> prefsProvider,
      javax.inject.Provider<DictionaryStore> dictionaryStoreProvider,
      javax.inject.Provider<TranslationHarvest> harvestProvider, javax.inject.Provider<ResourceHarvest> resourcesProvider,
      javax.inject.Provider<HelperClusterPort> portProvider, javax.inject.Provider<ClusterController> clusterProvider,
      javax.inject.Provider<OverlayJournalStore> journalStoreProvider,
      javax.inject.Provider<WidgetBounds> widgetBoundsProvider, javax.inject.Provider<LicenceGate> gateProvider,
      javax.inject.Provider<HomeScreenApps> homeAppsProvider,
      javax.inject.Provider<ArmenianDictionaryStore> armenianDictionaryProvider) {
    return new TranslationFeature_Factory(contextProvider, scopeProvider, prefsProvider, dictionaryStoreProvider, harvestProvider, resourcesProvider, portProvider, clusterProvider, journalStoreProvider, widgetBoundsProvider, gateProvider, homeAppsProvider, armenianDictionaryProvider);
  }

  /**
   * For callers that already hold all thirteen values and want to skip the providers entirely.
   */
  public static TranslationFeature newInstance(Context context, CoroutineScope scope,
      TranslationPrefs prefs, DictionaryStore dictionaryStore, TranslationHarvest harvest,
      ResourceHarvest resources, HelperClusterPort port, ClusterController cluster,
      OverlayJournalStore journalStore, WidgetBounds widgetBounds, LicenceGate gate,
      HomeScreenApps homeApps, ArmenianDictionaryStore armenianDictionary) {
    // Values pass straight through in parameter order, and none is checked here.
    return new TranslationFeature(context, scope, prefs, dictionaryStore, harvest, resources, port, cluster, journalStore, widgetBounds, gate, homeApps, armenianDictionary);
  }
}
