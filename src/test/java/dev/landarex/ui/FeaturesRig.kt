package dev.landarex.ui

import android.content.Context
import dagger.Lazy
import dev.landarex.TestCarWork
import dev.landarex.car.CapabilitySurveyor
import dev.landarex.car.CatalogueRepository
import dev.landarex.cluster.ClusterController
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.cluster.DashboardFeed
import dev.landarex.cluster.DashboardHost
import dev.landarex.cluster.HelperClusterPort
import dev.landarex.cluster.RecentColourStore
import dev.landarex.car.CapabilityStore
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.hud.HudFeature
import dev.landarex.hud.HudGrants
import dev.landarex.hud.HudPrefs
import dev.landarex.hud.HudSourceConfig
import dev.landarex.service.AutoStartArming
import dev.landarex.service.StartPrefs
import dev.landarex.sound.EngineSoundFeature
import dev.landarex.sound.EngineSoundPrefs
import dev.landarex.translate.ArmenianDictionaryStore
import dev.landarex.translate.DictionaryStore
import dev.landarex.translate.HomeScreenApps
import dev.landarex.translate.OverlayJournalStore
import dev.landarex.translate.ResourceHarvest
import dev.landarex.translate.TranslationFeature
import dev.landarex.translate.TranslationHarvest
import dev.landarex.translate.TranslationPrefs
import dev.landarex.trips.LiveRange
import dev.landarex.trips.TripsFeature
import dev.landarex.voice.VoiceController
import dev.landarex.widget.AppVisibility
import dev.landarex.widget.WidgetBounds
import dev.landarex.widget.WidgetFeature
import dev.landarex.widget.WidgetPrefs
import kotlinx.coroutines.CoroutineScope

/**
 * The Features tab's view model built from the app's own classes the way its Hilt factory joins
 * them, for page tests until the Hilt component is in the build. No licence, no car.
 */
class FeaturesRig(val context: Context, scope: CoroutineScope) {
    val car = TestCarWork(context, scope)
    val clusterPrefs = ClusterPrefs(context)
    private val feed = DashboardFeed(car.vehicle, LiveRange(car.vehicle, scope), TripsFeature(context, scope, "1.1.30"), scope, clusterPrefs)
    val dashboards = DashboardHost(context, scope, clusterPrefs, feed, car.gate)
    val port = HelperClusterPort(context, car.supervisor, scope, Lazy { dashboards })
    val cluster = ClusterController(context, port, clusterPrefs, scope, car.supervisor, dashboards, car.gate)
    val catalogues = CatalogueRepository(context, car.supervisor)
    private val widgetBounds = WidgetBounds()
    private val hudPrefs = HudPrefs(context)
    val recentColours = RecentColourStore(context)

    val hud = HudFeature(context, scope, hudPrefs, HudSourceConfig(hudPrefs), HudGrants(context, car.adb), GuidanceStore(), car.gate)
    val arming = AutoStartArming(context, StartPrefs(context), hudPrefs, clusterPrefs)
    val surveyor = CapabilitySurveyor(context, port, car.vehicle, catalogues, CapabilityStore(context))
    val translation = TranslationFeature(
        context, scope, TranslationPrefs(context), DictionaryStore(context, scope), TranslationHarvest(context, scope),
        ResourceHarvest(context, scope), port, cluster, OverlayJournalStore(context, scope), widgetBounds, car.gate,
        HomeScreenApps(context), ArmenianDictionaryStore(context, scope),
    )

    val features = FeaturesViewModel(
        hud,
        cluster,
        arming,
        surveyor,
        car.helperPrefs,
        WidgetFeature(
            context, scope, WidgetPrefs(context), AppVisibility(), car.vehicle, TripsFeature(context, scope, "1.1.30"),
            LiveRange(car.vehicle, scope), port, widgetBounds, car.gate,
        ),
        translation,
        context,
        dashboards,
        feed,
        recentColours,
        EngineSoundFeature(
            context, scope, EngineSoundPrefs(context), car.vehicle, car.gate, Lazy<VoiceController> { error("no voice session") },
            AppVisibility(), WidgetPrefs(context),
        ),
    )
}
