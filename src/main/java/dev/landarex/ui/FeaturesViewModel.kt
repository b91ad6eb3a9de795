package dev.landarex.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.car.CapabilitySurveyor
import dev.landarex.car.HelperPrefs
import dev.landarex.cluster.ClusterController
import dev.landarex.cluster.DashboardFeed
import dev.landarex.cluster.DashboardHost
import dev.landarex.cluster.RecentColourStore
import dev.landarex.core.capability.CarFeature
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.ClusterOrigin
import dev.landarex.core.cluster.ClusterReply
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterStatus
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardMapScale
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSurface
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.KeyServiceEnable
import dev.landarex.core.cluster.ModeLook
import dev.landarex.core.cluster.PanelSize
import dev.landarex.core.cluster.said
import dev.landarex.core.hud.HudStatus
import dev.landarex.core.present.CapabilityWords
import dev.landarex.core.present.ClusterVerdict
import dev.landarex.core.present.FeatureVerdict
import dev.landarex.core.start.AutoStart
import dev.landarex.core.start.AutoStartChoice
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.translate.OverlayLanguage
import dev.landarex.hud.HudFeature
import dev.landarex.service.AutoStartArming
import dev.landarex.sound.EngineSoundFeature
import dev.landarex.translate.TranslationFeature
import dev.landarex.translate.TranslationUi
import dev.landarex.widget.WidgetFeature
import dev.landarex.widget.WidgetUi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The Features tab's view-model: it mirrors the HUD, cluster, widget, translation and engine-sound
 * features into UI state and forwards the screen's taps to them, so that the screen only ever
 * renders state and forwards taps.
 *
 * Each feature keeps its own engine object; this view-model drives them, it does not own them.
 */
class FeaturesViewModel(
    private val hud: HudFeature,
    private val cluster: ClusterController,
    private val autoStart: AutoStartArming,
    private val capabilities: CapabilitySurveyor,
    private val helperPrefs: HelperPrefs,
    private val widget: WidgetFeature,
    private val translation: TranslationFeature,
    private val context: Context,
    val dashboardHost: DashboardHost,
    val dashboardFeed: DashboardFeed,
    private val recentColourStore: RecentColourStore,
    private val engineSound: EngineSoundFeature,
) : ViewModel() {

    /** The widget's whole UI state. */
    val widgetUi: StateFlow<WidgetUi> = widget.ui

    /** The engine-sound feature's whole UI state. */
    val engineSoundUi: StateFlow<dev.landarex.sound.EngineSoundUi> = engineSound.ui

    /** The translation feature's whole UI state — rendered by the Features screen's Translation card. */
    val translationUi: StateFlow<TranslationUi> = translation.ui

    /**
     * Null means not scanned yet, and an empty list means the scan failed.
     */
    private val _launchableApps = MutableStateFlow<List<LaunchableApp>?>(null)

    /**
     * The launchable apps, labelled and sorted by label. Null until scanned; loaded from
     * PackageManager via [loadLaunchableApps], empty if the scan failed.
     */
    val launchableApps: StateFlow<List<LaunchableApp>?> = _launchableApps.asStateFlow()

    /**
     * Enabled and the speed sign are read once from the HUD here. Status and verdict stay unset
     * until the first status arrives.
     */
    private val _hudUi = MutableStateFlow(HudUi(enabled = hud.enabled, speedSignVisible = hud.speedSignVisible))

    /** The HUD's whole UI state. */
    val hudUi: StateFlow<HudUi> = _hudUi.asStateFlow()

    /**
     * Whether the car forces direct mode is read here and then again on every cluster status.
     */
    private val _clusterUi =
        MutableStateFlow(
            ClusterUi(settings = cluster.settings, directForcedByCar = cluster.directForcedByCar()),
        )

    /** The cluster feature's whole UI state. */
    val clusterUi: StateFlow<ClusterUi> = _clusterUi.asStateFlow()

    private val _autoStartUi = MutableStateFlow(readAutoStart())

    /** The auto-start arming state: what it costs right now, and why. */
    val autoStartUi: StateFlow<AutoStartUi> = _autoStartUi.asStateFlow()

    /**
     * These collectors live as long as the view-model's scope and keep the mirrors current until
     * it is cleared.
     */
    init {
        // Mirror the HUD's status and re-derive its verdict and enabled flag with each change.
        viewModelScope.launch {
            // Enabled is read again from the HUD rather than kept, so the mirror follows any
            // change the feature made alongside the status.
            hud.status.collect { status ->
                _hudUi.value = _hudUi.value.copy(status = status, verdict = hudVerdict(status), enabled = hud.enabled)
            }
        }

        viewModelScope.launch {
            cluster.status.collect { status ->
                _clusterUi.value =
                    _clusterUi.value.copy(
                        status = status,
                        verdict = clusterVerdict(status),
                        keyFilterState = cluster.keyFilterState(),
                        restartNotice = ClusterVerdict.restartNotice(status),
                        directForcedByCar = cluster.directForcedByCar(),
                    )
            }
        }
        viewModelScope.launch {
            // A survey outcome can change a verdict while the status stays the same, so both
            // verdicts are re-derived from the last mirrored status.
            capabilities.outcomes.collect {
                _hudUi.value = _hudUi.value.copy(verdict = hudVerdict(_hudUi.value.status))
                _clusterUi.value = _clusterUi.value.copy(verdict = clusterVerdict(_clusterUi.value.status))
            }
        }
        viewModelScope.launch {
            cluster.observedBand.collect { band ->
                _clusterUi.value = _clusterUi.value.copy(bandChoiceMoot = ClusterVerdict.bandChoiceMootBecause(band))
            }
        }
        // The key-filter mode, the theme catalogue and the key service's connection, each a live flow.
        viewModelScope.launch { cluster.keyMode.collect { mode -> _clusterUi.value = _clusterUi.value.copy(keyMode = mode) } }
        viewModelScope.launch {
            dashboardHost.catalogue.collect { catalogue ->
                _clusterUi.value = _clusterUi.value.copy(catalogue = catalogue)
            }
        }
        viewModelScope.launch {
            // The connected value itself is ignored; the whole key-filter state is read fresh from
            // the controller.
            cluster.keyLiveness.connected.collect {
                _clusterUi.value = _clusterUi.value.copy(keyFilterState = cluster.keyFilterState())
            }
        }
        // Learning progress: each outcome also refreshes the settings it may have changed.
        viewModelScope.launch {
            cluster.learned.collect { outcome ->
                _clusterUi.value = _clusterUi.value.copy(settings = cluster.settings, learned = outcome)
                // An outcome may have changed settings that auto-start depends on, so arming is
                // re-derived as well.
                syncAutoStart()
            }
        }
    }

    /** The cluster card's verdict, widened by the capability survey. */
    private fun clusterVerdict(status: ClusterStatus): FeatureVerdict =
        CapabilityWords.applyTo(
            ClusterVerdict.of(status, helperPrefs.lastStartFailure?.failure),
            capabilities.outcomeFor(CarFeature.CLUSTER_PROJECTION),
        )

    /** The HUD's verdict, widened by what the survey found about this head unit. */
    private fun hudVerdict(status: HudStatus): FeatureVerdict =
        CapabilityWords.applyTo(
            dev.landarex.core.present.HudVerdict.of(status),
            capabilities.outcomeFor(CarFeature.HEAD_UP_DISPLAY),
        )

    /** Puts the engine's report for a cluster action into words the screen can show. */
    private fun describe(reply: ClusterReply): Say? =
        when (reply) {
            is ClusterReply.Done -> null

            is ClusterReply.NoOp -> say(reply.why)

            is ClusterReply.Failed -> say(reply.failure.message)
        }

    /**
     * Puts the outcome of a feature switch into the words the card shows: what the controller could
     * not put back, or what a missing key service costs.
     */
    private fun featureNotice(reply: ClusterController.FeatureSwitchReply): Say? {
        // A partial undo outranks any key-service news, so the key-filter result is only reported
        // once the restore is complete or absent.
        val restore = reply.restore
        if (restore != null && !restore.complete) {
            val unreverted =
                restore.outstanding.reduce { acc, next -> say(Wording.LIST_PAIR, acc, next) }
            return say(Wording.CLUSTER_UNDO_PARTIAL, unreverted)
        }
        return when (val filter = reply.keyFilter) {
            // No key-filter result and a connected key service both leave the card without a
            // notice.
            null, KeyServiceEnable.Connected -> null
            KeyServiceEnable.NotConnected -> say(Wording.CLUSTER_KEY_SERVICE_NOT_CONNECTED)
            is KeyServiceEnable.Failed -> say(Wording.CLUSTER_KEY_SERVICE_ENABLE_FAILED, filter.failure.said())
        }
    }

    /** The auto-start arming state as the screen shows it, read fresh from the arming. */
    private fun readAutoStart(): AutoStartUi =
        AutoStartUi(armed = autoStart.armed(), explanation = autoStart.explain())

    // ----- UI events ------------------------------------------------------------------------------

    /** The recently used colours, as the store keeps them. */
    val recentColours: StateFlow<List<String>>
        get() = recentColourStore.colours

    /** Runs a cluster action, marking the card busy until the controller replies. */
    private fun runCluster(call: suspend () -> ClusterReply) {
        viewModelScope.launch {
            // The previous notice is cleared when the action starts, so a stale message never sits
            // beside a new busy state.
            _clusterUi.value = _clusterUi.value.copy(busy = true, notice = null)
            val reply = call()
            _clusterUi.value = _clusterUi.value.copy(busy = false, notice = describe(reply))
        }
    }

    /**
     * Tagged with the SETTINGS origin so the controller knows the request came from this screen.
     */
    fun recallCluster() = runCluster { cluster.recall(ClusterOrigin.SETTINGS) }

    fun sendCluster() = runCluster { cluster.send(ClusterOrigin.SETTINGS) }

    /**
     * Turns the HUD on or off through [HudFeature], mirrors the switch into the screen's state, then
     * re-derives auto-start with [syncAutoStart].
     */
    fun setHudEnabled(value: Boolean) {
        hud.enabled = value
        _hudUi.value = _hudUi.value.copy(enabled = value)
        syncAutoStart()
    }

    /** Re-syncs the auto-start arming and refreshes its screen state. */
    private fun syncAutoStart() {
        autoStart.sync()
        _autoStartUi.value = readAutoStart()
    }

    /**
     * Turns auto-start on or off. Turning it on follows the features when they already arm it, and
     * otherwise chooses to always start.
     */
    fun setAutoStart(on: Boolean) {
        // Works out whether the features alone would arm auto-start, using the current inputs with
        // only the choice swapped. Turning it on then picks ALWAYS only when FOLLOW_FEATURES would
        // leave it unarmed.
        val armedByFeatures =
            AutoStart.armed(autoStart.inputs().copy(choice = AutoStartChoice.FOLLOW_FEATURES))
        autoStart.choice =
            when {
                !on -> AutoStartChoice.NEVER
                armedByFeatures -> AutoStartChoice.FOLLOW_FEATURES
                else -> AutoStartChoice.ALWAYS
            }
        // Arming is read back straight after the choice is stored.
        _autoStartUi.value = readAutoStart()
    }

    /**
     * Shows or hides the speed-limit sign while the HUD runs — a thin pass-through to [HudFeature].
     * The screen's own mirror updates at once so the toggle moves the instant it is tapped.
     */
    fun setSpeedSignVisible(value: Boolean) {
        hud.speedSignVisible = value
        _hudUi.value = _hudUi.value.copy(speedSignVisible = value)
    }

    // ----- The widget card ----------------------------------------------------------------------

    /** Turns the widget on or off. */
    fun setWidgetEnabled(value: Boolean) = widget.setEnabled(value)

    /** Asks the widget feature to obtain its permission. */
    fun grantWidgetPermission() {
        // Launched in the view-model's scope, so a pending request is cancelled when the
        // view-model is cleared.
        viewModelScope.launch { widget.grantPermission() }
    }

    /** Re-reads whether the widget's permission has been granted. */
    fun refreshWidgetPermission() = widget.refreshPermission()

    /** Sets how opaque the widget panel is. */
    fun setWidgetOpacity(opacity: Float) = widget.setOpacity(opacity)

    /** Sets which packages the widget hides. */
    fun setWidgetHiddenApps(packages: Set<String>) = widget.setHiddenApps(packages)

    // ----- The translation card -----------------------------------------------------------------

    /** Asks the translation feature to obtain its permission. */
    fun grantTranslationPermission() {
        viewModelScope.launch { translation.grantPermission() }
    }

    /** Re-reads whether the translation feature's permission has been granted. */
    fun refreshTranslationPermission() = translation.refreshPermission()

    fun setTranslationHomeEnabled(value: Boolean) = translation.setHomeEnabled(value)

    /** Fills [launchableApps] from PackageManager off the main thread. */
    fun loadLaunchableApps() {
        viewModelScope.launch {
            _launchableApps.value =
                withContext(Dispatchers.IO) {
                    // Any failure while scanning yields an empty list. That keeps it distinct from
                    // null, which means the scan has not run yet.
                    runCatching {
                        val pm = context.packageManager
                        val intent = android.content.Intent(android.content.Intent.ACTION_MAIN).addCategory(android.content.Intent.CATEGORY_LAUNCHER)
                        // The current app's own package is dropped. A package with several
                        // launcher activities keeps only its first label. Sorting ignores case, so
                        // "alpha" comes before "Beta".
                        pm.queryIntentActivities(intent, 0)
                            .map { it.activityInfo.packageName to it.loadLabel(pm).toString() }
                            .filter { (pkg, _) -> pkg != context.packageName }
                            .distinctBy { (pkg, _) -> pkg }
                            .map { (pkg, label) -> LaunchableApp(pkg, label) }
                            .sortedBy { it.label.lowercase() }
                    }.getOrElse { emptyList() }
                }
        }
    }

    /** Applies the engine-sound master enable — the tab's pass-through to its own engine. */
    fun setEngineSoundEnabled(value: Boolean) = engineSound.setEnabled(value)

    /** Applies a pack change. */
    fun setEngineSoundPack(id: String) = engineSound.setPack(id)

    /** Applies the engine-sound level. */
    fun setEngineSoundLevel(value: Float) = engineSound.setLevel(value)

    /** Applies the engine-sound pops toggle. */
    fun setEngineSoundPops(value: Boolean) = engineSound.setPops(value)

    /** Applies the floating-switch choice. */
    fun setEngineSoundFloatingSwitch(value: Boolean) = engineSound.setFloatingSwitch(value)

    /** Sets the language of the translation overlay. */
    fun setTranslationLanguage(language: OverlayLanguage) = translation.setLanguage(language)

    // ----- The cluster feature master switch (undo) ---------------------------------------------

    /**
     * Turns the cluster feature on or off: the switch shows at once and the card stays busy until
     * the controller answers, then shows its notice.
     */
    fun setClusterFeature(on: Boolean) {
        viewModelScope.launch {
            // The switch moves at once, but this is only provisional. The settings read back
            // afterwards replace it, so the switch returns to what the controller actually holds.
            _clusterUi.value =
                _clusterUi.value.copy(settings = _clusterUi.value.settings.copy(featureOn = on), busy = true, notice = null)
            val reply = cluster.setFeature(on)
            // Runs after setFeature, because the feature's new state is one of the inputs
            // auto-start is derived from.
            syncAutoStart()
            _clusterUi.value = _clusterUi.value.copy(settings = cluster.settings, keyFilterState = cluster.keyFilterState(), busy = false, notice = featureNotice(reply))
        }
    }

    // ----- Learning a key press -----------------------------------------------------------------
    //
    // Outcomes arrive on the controller's learned feed, not from these calls.

    fun beginLearning() = cluster.beginLearning(ClusterController.LearnTarget.CLUSTER)

    /**
     * Same flow as beginLearning, but it learns the key for the VOICE target.
     */
    fun beginLearningVoice() = cluster.beginLearning(ClusterController.LearnTarget.VOICE)

    fun cancelLearning() = cluster.cancelLearning()

    /**
     * Asks the controller to enable the key service, then reports what happened and the current
     * key-filter state. [refreshKeyFilterState] picks up a manual enable when the driver returns.
     */
    fun enableKeyService() {
        viewModelScope.launch {
            val outcome = cluster.ensureKeyServiceEnabled()
            _clusterUi.value =
                _clusterUi.value.copy(
                    keyFilterState = cluster.keyFilterState(),
                    notice =
                        when (outcome) {
                            // Unlike a feature switch, an explicit enable reports success with a
                            // notice of its own.
                            KeyServiceEnable.Connected -> say(Wording.CLUSTER_KEY_SERVICE_ENABLED)

                            KeyServiceEnable.NotConnected -> say(Wording.CLUSTER_KEY_SERVICE_NOT_CONNECTED)

                            is KeyServiceEnable.Failed -> say(Wording.CLUSTER_KEY_SERVICE_ENABLE_FAILED, outcome.failure.said())
                        },
                )
        }
    }

    /** Re-reads the key-filter state — run when the driver returns to the app after granting it. */
    fun refreshKeyFilterState() {
        // Only the key-filter state is refreshed; any notice on the card is left as it is.
        _clusterUi.value = _clusterUi.value.copy(keyFilterState = cluster.keyFilterState())
    }

    // ----- Dashboard settings -------------------------------------------------------------------

    fun setModeLook(
        mode: DriveLook,
        look: ModeLook,
    ) = updateSettings { it.copy(dashboard = it.dashboard.with(mode, look)) }

    fun applyColours(
        mode: DriveLook,
        look: ModeLook,
        used: List<String>,
    ) {
        // The look is stored first, then the colours it used are recorded as recent.
        setModeLook(mode, look)
        recentColourStore.add(used)
    }

    /**
     * Out-of-range scales are clamped before they are stored.
     */
    fun setDashboardMapScale(scale: Int) = updateSettings { it.copy(dashboardMapScalePercent = DashboardMapScale.clamp(scale)) }

    fun saveDashboardFit(
        surface: DashboardSurface,
        fit: DashboardFit,
    ) = updateSettings { previous -> previous.withDashboardFit(surface, fit) }

    /**
     * Scales are clamped before they are stored, as with the map scale.
     */
    fun setDashboardScales(scales: DashboardScales) = updateSettings { it.copy(dashboardScales = scales.clamped()) }

    fun setTranslationEnabled(value: Boolean) = translation.setEnabled(value)

    /** Stores the calibration in the settings, then applies it through the controller. */
    fun applyCalibration(calibration: ClusterCalibration) {
        // The calibration is stored at once, while applying it runs asynchronously. The screen
        // therefore shows the new calibration before the controller has finished applying it.
        updateSettings { it.copy(calibration = calibration) }
        viewModelScope.launch { cluster.applyCalibration(calibration) }
    }

    /** Undoes what the app changed on the cluster and reports anything it could not put back. */
    fun restoreFactoryState() {
        viewModelScope.launch {
            _clusterUi.value = _clusterUi.value.copy(busy = true)
            // Restoring may change settings that auto-start depends on, so arming is re-synced
            // before the settings are mirrored.
            val restore = cluster.restoreFactoryState()
            syncAutoStart()
            _clusterUi.value =
                _clusterUi.value.copy(
                    settings = cluster.settings,
                    busy = false,
                    notice =
                        if (restore.complete) {
                            say(Wording.CLUSTER_UNDO_ALL_DONE)
                        } else {
                            // Same fold as in featureNotice, and it has the same need: outstanding
                            // must be non-empty whenever complete is false.
                            val unreverted =
                                restore.outstanding.reduce { acc, next -> say(Wording.LIST_PAIR, acc, next) }
                            say(Wording.CLUSTER_UNDO_PARTIAL, unreverted)
                        },
                )
        }
    }

    /**
     * Passes straight to the controller and does not touch the stored settings; saveDashboardFit
     * is what persists a fit.
     */
    fun previewDashboardFit(
        surface: DashboardSurface,
        fit: DashboardFit?,
    ) = cluster.setDashboardFitting(surface, fit)

    /** The panel the cluster program was last sized for, or the reference before one has been captured. */
    fun dashboardPanel(): PanelSize = cluster.lastDashboardPanel() ?: PanelSize.REFERENCE

    /** Applies an edit to the cluster settings through the controller and mirrors the result. */
    fun updateSettings(transform: (ClusterSettings) -> ClusterSettings) {
        // The mirror reads settings back from the controller instead of using the transform's
        // result. Whatever the controller finally stores is what the screen shows.
        cluster.updateSettings(transform)
        _clusterUi.value = _clusterUi.value.copy(settings = cluster.settings)
    }

    fun dismissClusterNotice() {
        // Clears only the notice; busy and the settings are untouched.
        _clusterUi.value = _clusterUi.value.copy(notice = null)
    }
}
