/*
 * Keeps the cluster feature's settings, recovery markers, journal and learned device state in one
 * private SharedPreferences file, and serves them through ClusterStore. Each getter rebuilds its
 * model from separate keys with defaults, so a missing or unparsable value reads back as a default
 * or null rather than throwing. Setters flatten the model back into keys in one editor, clamping
 * ranges before they write. Settings, journal and learned state are written with apply, while
 * markers, the projection wish, the feature-switch migration and template retirement use commit
 * and report whether the write succeeded. The feature switch and learned trigger share keys with
 * the settings setter, and retireTemplates rewrites the looks key outside the settings accessors.
 */
package dev.landarex.cluster

import android.content.Context
import android.os.Build
import dev.landarex.core.cluster.ClusterCalibration
import dev.landarex.core.cluster.ClusterFeature
import dev.landarex.core.cluster.ClusterMarkers
import dev.landarex.core.cluster.ClusterSettings
import dev.landarex.core.cluster.ClusterShows
import dev.landarex.core.cluster.ClusterStore
import dev.landarex.core.cluster.ClusterTransport
import dev.landarex.core.cluster.DashboardFit
import dev.landarex.core.cluster.DashboardMapScale
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DensityMemory
import dev.landarex.core.cluster.DensityOverrideMarker
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.FreeformEvidence
import dev.landarex.core.cluster.FreeformGateState
import dev.landarex.core.cluster.FreeformVerdict
import dev.landarex.core.cluster.HighestSeen
import dev.landarex.core.cluster.PanelBand
import dev.landarex.core.cluster.PanelChange
import dev.landarex.core.cluster.PanelFrameMarker
import dev.landarex.core.cluster.PanelRegister
import dev.landarex.core.cluster.PanelSize
import dev.landarex.core.cluster.ParkedTask
import dev.landarex.core.cluster.PowerReadout
import dev.landarex.core.cluster.RetiredTemplates
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.core.helper.SettingValue

/**
 * Device [ClusterStore] over `SharedPreferences` — cluster settings, trigger, markers, journal and
 * learned state.
 */
class ClusterPrefs(private val context: Context) : ClusterStore {

    /**
     * Every member reads and writes this one file, so key names in the companion must stay unique
     * across all sections.
     */
    private val prefs = context.getSharedPreferences("landarex.cluster", Context.MODE_PRIVATE)

    override val ownPackage: String = context.packageName

    /** The app build the markers were written under. */
    override val appBuildIdentity: String = "47/1.1.30/v1.1.27-113-ga8441ac86a0c"

    /** The firmware the markers were written under (`Build.FINGERPRINT`). */
    override val firmwareFingerprint: String = Build.FINGERPRINT ?: ""

    /**
     * Written with apply, so the setter returns before the value reaches disk and gives no success
     * result.
     */
    override var appProcessBlindToCluster: Boolean
        get() = prefs.getBoolean(KEY_BLIND, false)
        set(value) { prefs.edit().putBoolean(KEY_BLIND, value).apply() }

    // ---- settings ----------------------------------------------------------------------------

    override var settings: ClusterSettings
        get() {
            // With no stored keys the calibration is full size (100%) and centred (50/50). Unlike
            // the scales and fits below, it is not clamped on read; only the setter clamps it.
            val cal = ClusterCalibration(
                widthPercent = prefs.getInt(KEY_W, 100),
                heightPercent = prefs.getInt(KEY_H, 100),
                xPercent = prefs.getInt(KEY_X, 50),
                yPercent = prefs.getInt(KEY_Y, 50),
                contentScalePercent = prefs.getInt(KEY_SCALE, 100),
            )
            // The looks live as one encoded string under KEY_DASHBOARD, which retireTemplates may
            // rewrite between reads.
            val looks = DashboardSettings.decode(prefs.getString(KEY_DASHBOARD, null))
            // Each maximum falls back to its ScaleKind default. An unknown or absent readout key
            // makes ofKey yield null, which falls back to PowerReadout.DEFAULT. The result is
            // clamped on read, and the setter clamps each maximum again.
            val max = DashboardScales(
                speedMaxKmh = prefs.getInt(KEY_SCALE_SPEED, ScaleKind.SPEED.default),
                powerMaxKw = prefs.getInt(KEY_SCALE_DRIVE, ScaleKind.DRIVE.default),
                regenMaxKw = prefs.getInt(KEY_SCALE_REGEN, ScaleKind.REGEN.default),
                readout = PowerReadout.ofKey(prefs.getString(KEY_READOUT, null)) ?: PowerReadout.DEFAULT,
                showCarRowItems = prefs.getBoolean(KEY_SHOW_CAR_ROW_ITEMS, false),
            ).clamped()
            // Where the content sits, per Dashboard face; both default to 100%, centred.
            val fit = DashboardFit(
                widthPercent = prefs.getInt(KEY_FIT_W, 100),
                heightPercent = prefs.getInt(KEY_FIT_H, 100),
                xPercent = prefs.getInt(KEY_FIT_X, 50),
                yPercent = prefs.getInt(KEY_FIT_Y, 50),
            ).clamped()
            // The second fit uses the same defaults under its own keys. In the object built below,
            // enum names are parsed with runCatching, so an unknown name gives a null transport,
            // KEEPS_NATIVE_STRIP for band, or APP for shows. The trigger comes from
            // ClusterFeature.trigger over the learned code, which is null while KEY_TRIGGER is
            // absent or holds NO_KEY.
            val fitFullBleed = DashboardFit(
                widthPercent = prefs.getInt(KEY_FIT_FULL_W, 100),
                heightPercent = prefs.getInt(KEY_FIT_FULL_H, 100),
                xPercent = prefs.getInt(KEY_FIT_FULL_X, 50),
                yPercent = prefs.getInt(KEY_FIT_FULL_Y, 50),
            ).clamped()
            // Retired templates are not migrated here at decode time; see ClusterPrefs.retireTemplates.
            return ClusterSettings(
                targetPackage = prefs.getString(KEY_TARGET, null) ?: "ru.yandex.yandexnavi",
                transport = prefs.getString(KEY_TRANSPORT, null)
                    ?.let { runCatching { ClusterTransport.valueOf(it) }.getOrNull() },
                band = prefs.getString(KEY_BAND, null)
                    ?.let { runCatching { PanelBand.valueOf(it) }.getOrNull() }
                    ?: PanelBand.KEEPS_NATIVE_STRIP,
                calibration = cal,
                driveCompositor = prefs.getBoolean(KEY_DRIVE_COMPOSITOR, true),
                pauseMirrorWhileCameraUp = prefs.getBoolean(KEY_PAUSE_ON_CAMERA, false),
                acceptWeakMarker = prefs.getBoolean(KEY_ACCEPT_WEAK, false),
                acceptFallbackDisplayId = prefs.getBoolean(KEY_ACCEPT_FALLBACK, false),
                triggerKeyCode = ClusterFeature.INSTANCE.trigger(learnedTrigger()),
                // The stored switch, or the migration default while none is stored.
                featureOn = featureOnAsStored(),
                shows = prefs.getString(KEY_SHOWS, null)
                    ?.let { runCatching { ClusterShows.valueOf(it) }.getOrNull() }
                    ?: ClusterShows.APP,
                dashboard = looks,
                dashboardScales = max,
                dashboardFit = fit,
                dashboardFitFullCluster = fitFullBleed,
                dashboardMapScalePercent = DashboardMapScale.clamp(
                    prefs.getInt(KEY_MAP_SCALE, 100),
                ),
                mapOnCluster = prefs.getBoolean(KEY_MAP_ON_CLUSTER, true),
                returnAtStart = prefs.getBoolean(KEY_RETURN_AT_START, true),
            )
        }
        set(value) {
            // Calibration and both fits are clamped before the write, so out-of-range values never
            // reach the stored keys through this setter.
            val c = value.calibration.clamped()
            val f = value.dashboardFit.clamped()
            val fb = value.dashboardFitFullCluster.clamped()
            // One editor and one apply cover every key, so a later read in this process sees the
            // whole settings set. Because the setter also writes KEY_TRIGGER and KEY_FEATURE_ON,
            // featureOnAsStored reads the stored switch afterwards. After such a write,
            // migrateFeatureSwitch returns null. A null transport is passed as a null string,
            // which SharedPreferences treats as removing the key, so it reads back as null.
            prefs.edit()
                .putString(KEY_TARGET, value.targetPackage)
                .putString(KEY_TRANSPORT, value.transport?.name)
                .putString(KEY_BAND, value.band.name)
                .putInt(KEY_W, c.widthPercent)
                .putInt(KEY_H, c.heightPercent)
                .putInt(KEY_X, c.xPercent)
                .putInt(KEY_Y, c.yPercent)
                .putInt(KEY_SCALE, c.contentScalePercent)
                .putBoolean(KEY_DRIVE_COMPOSITOR, value.driveCompositor)
                .putBoolean(KEY_PAUSE_ON_CAMERA, value.pauseMirrorWhileCameraUp)
                .putBoolean(KEY_ACCEPT_WEAK, value.acceptWeakMarker)
                .putBoolean(KEY_ACCEPT_FALLBACK, value.acceptFallbackDisplayId)
                .putInt(KEY_TRIGGER, value.triggerKeyCode)
                .putBoolean(KEY_FEATURE_ON, value.featureOn)
                .putString(KEY_SHOWS, value.shows.name)
                .putString(KEY_DASHBOARD, value.dashboard.encode())
                .putInt(KEY_SCALE_SPEED, ScaleKind.SPEED.clamp(value.dashboardScales.speedMaxKmh))
                .putInt(KEY_SCALE_DRIVE, ScaleKind.DRIVE.clamp(value.dashboardScales.powerMaxKw))
                .putInt(KEY_SCALE_REGEN, ScaleKind.REGEN.clamp(value.dashboardScales.regenMaxKw))
                .putString(KEY_READOUT, value.dashboardScales.readout.key)
                .putBoolean(KEY_SHOW_CAR_ROW_ITEMS, value.dashboardScales.showCarRowItems)
                .putInt(KEY_FIT_W, f.widthPercent)
                .putInt(KEY_FIT_H, f.heightPercent)
                .putInt(KEY_FIT_X, f.xPercent)
                .putInt(KEY_FIT_Y, f.yPercent)
                .putInt(KEY_FIT_FULL_W, fb.widthPercent)
                .putInt(KEY_FIT_FULL_H, fb.heightPercent)
                .putInt(KEY_FIT_FULL_X, fb.xPercent)
                .putInt(KEY_FIT_FULL_Y, fb.yPercent)
                .putInt(
                    KEY_MAP_SCALE,
                    DashboardMapScale.clamp(value.dashboardMapScalePercent),
                )
                .putBoolean(KEY_MAP_ON_CLUSTER, value.mapOnCluster)
                .putBoolean(KEY_RETURN_AT_START, value.returnAtStart)
                .apply()
        }

    /**
     * Retire the named templates from the stored dashboard looks.
     *
     * Templates already recorded as retired are skipped; returns null when nothing is new. Otherwise the
     * updated retired list and the rewritten looks are committed in one write.
     */
    fun retireTemplates(retired: Set<String> = RetiredTemplates.IDS): TemplateRetirement? {
        // The retired list is stored comma-joined. Entries are trimmed and blanks dropped, and an
        // absent key means nothing is retired yet.
        val already = prefs.getString(KEY_RETIRED_TEMPLATES, null)
            ?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()
            ?: emptySet()
        // Only ids not yet recorded are processed. For example, asking for {a, b} with "a" stored
        // leaves {b}.
        val newlyRetired = retired - already
        // With nothing new, no write happens and null is returned, so repeated calls after the
        // first are cheap.
        if (newlyRetired.isEmpty()) return null
        val current = DashboardSettings.decode(prefs.getString(KEY_DASHBOARD, null))
        // retire reports the rewritten looks, whether anything changed, and which looks were
        // replaced by what.
        val retirement = RetiredTemplates.retire(current, newlyRetired)
        // The stored list becomes the sorted union; stored "a" plus new "b" writes "a,b". It is
        // recorded even when no look used those templates, so those ids are not processed again.
        val editor = prefs.edit()
            .putString(KEY_RETIRED_TEMPLATES, (already + newlyRetired).sorted().joinToString(","))
        // The looks key is rewritten only when retirement altered something.
        if (retirement.changed) editor.putString(KEY_DASHBOARD, retirement.settings.encode())
        // commit is synchronous. A false result or an exception both give written = false, but the
        // replaced map is still returned, and the ids are retried next call since the list was not
        // saved.
        return TemplateRetirement(retirement.replaced, written = runCatching { editor.commit() }.getOrDefault(false))
    }

    /** What [retireTemplates] did, and whether it reached disk. */
    data class TemplateRetirement(val replaced: Map<DriveLook, String>, val written: Boolean)

    // ---- featureOn ---------------------------------------------------------------------------

    /** What [migrateFeatureSwitch] did, and whether it reached disk. */
    data class FeatureSwitchMigration(val featureOn: Boolean, val learnedTrigger: Int?, val written: Boolean)

    /**
     * Defaults to false when never written.
     */
    override fun projectionWanted(): Boolean = prefs.getBoolean(KEY_PROJECTION_WANTED, false)

    /**
     * A commit that fails or throws reports false, so callers can tell whether the wish reached
     * disk.
     */
    override fun writeProjectionWanted(wanted: Boolean): Boolean =
        runCatching { prefs.edit().putBoolean(KEY_PROJECTION_WANTED, wanted).commit() }.getOrDefault(false)

    /** The feature switch as stored; while none is stored, the default the migration would write. */
    private fun featureOnAsStored(): Boolean =
        if (prefs.contains(KEY_FEATURE_ON)) prefs.getBoolean(KEY_FEATURE_ON, false)
        else ClusterFeature.INSTANCE.migratedFeatureOn(learnedTrigger())

    // NO_KEY marks that no trigger was learned.
    private fun learnedTrigger(): Int? =
        prefs.getInt(KEY_TRIGGER, NO_KEY).takeIf { it != NO_KEY }

    /**
     * The one-time migration: when no feature switch is stored yet, derive it from the learned trigger
     * and commit it. Returns null when the switch already exists.
     */
    fun migrateFeatureSwitch(): FeatureSwitchMigration? {
        // Only presence is checked, so a stored false counts as already migrated.
        if (prefs.contains(KEY_FEATURE_ON)) return null
        // The trigger is read before any write, and the same value goes into the result.
        val learned = learnedTrigger()
        // This is the same derivation featureOnAsStored uses while the key is absent, so settings
        // read before and after the migration report the same switch.
        val on = ClusterFeature.INSTANCE.migratedFeatureOn(learned)
        // If the commit fails, the computed switch is still returned with written = false. The key
        // stays absent, so the getter keeps deriving it and the next call tries again.
        val written = runCatching { prefs.edit().putBoolean(KEY_FEATURE_ON, on).commit() }
            .getOrDefault(false)
        return FeatureSwitchMigration(on, learned, written)
    }

    /**
     * Absent keys give default markers. A malformed parked task or density override decodes to
     * null. Orphan display ids skip non-integers, so "3, x,7" yields {3, 7}.
     */
    override fun markers(): ClusterMarkers = ClusterMarkers(
        projectionModeOn = prefs.getBoolean(KEY_PROJECTION_ON, false),
        parkedTask = prefs.getString(KEY_PARKED, null)?.let { decodeParked(it) },
        panelFrame = decodeFrame(prefs.getString(KEY_FRAME, null)),
        densityOverride = prefs.getString(KEY_DENSITY, null)?.let { decodeDensity(it) },
        orphanVirtualDisplays = prefs.getString(KEY_ORPHANS, null)
            ?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet() ?: emptySet(),
        bydMapSetting = prefs.getString(KEY_BYD_MAP, null)?.toIntOrNull(),
        bydMapOurFull = prefs.getBoolean(KEY_BYD_MAP_OUR_FULL, false),
    )

    /**
     * All markers go in one commit, so either the whole set is saved or the call reports false.
     * Null parked, density or map values are written as null, which removes their keys. An empty
     * orphan set is stored as "", which reads back as an empty set because the lone empty piece
     * fails toIntOrNull.
     */
    override fun writeMarkers(markers: ClusterMarkers): Boolean = runCatching {
        prefs.edit()
            .putBoolean(KEY_PROJECTION_ON, markers.projectionModeOn)
            .putString(KEY_PARKED, markers.parkedTask?.let { encodeParked(it) })
            .putString(KEY_FRAME, encodeFrame(markers.panelFrame))
            .putString(KEY_DENSITY, markers.densityOverride?.let { encodeDensity(it) })
            .putString(KEY_ORPHANS, markers.orphanVirtualDisplays.joinToString(","))
            .putString(KEY_BYD_MAP, markers.bydMapSetting?.toString())
            .putBoolean(KEY_BYD_MAP_OUR_FULL, markers.bydMapOurFull)
            .commit()
    }.getOrDefault(false)

    // ---- journal -----------------------------------------------------------------------------

    override var journalBlob: String?
        get() = prefs.getString(KEY_JOURNAL, null)
        set(value) { prefs.edit().putString(KEY_JOURNAL, value).apply() }

    // ---- learned state -----------------------------------------------------------------------

    /** The last observed panel band. Null until first observed. */
    var lastObservedBand: PanelBand?
        get() = prefs.getString(KEY_LAST_BAND, null)
            ?.let { runCatching { PanelBand.valueOf(it) }.getOrNull() }
        set(value) { prefs.edit().putString(KEY_LAST_BAND, value?.name).apply() }

    /** This car's highest values seen across sessions. */
    var highestSeen: HighestSeen
        get() = HighestSeen.decode(prefs.getString(KEY_HIGHEST_SEEN, null))
        set(value) { prefs.edit().putString(KEY_HIGHEST_SEEN, value.encode()).apply() }

    /** The last Dashboard panel size. */
    var lastDashboardPanel: PanelSize?
        get() = PanelSize.decode(prefs.getString(KEY_DASHBOARD_PANEL, null))
        set(value) { prefs.edit().putString(KEY_DASHBOARD_PANEL, value?.encode()).apply() }

    /** Map-panel sizes for the Dashboard, stored as an encoded blob. */
    var dashboardMaps: String?
        get() = prefs.getString(KEY_DASHBOARD_MAPS, null)
        set(value) { prefs.edit().putString(KEY_DASHBOARD_MAPS, value).apply() }

    /**
     * Entries are read from string sets and copied with toSet, so the returned sets are separate
     * from the preferences' own sets.
     */
    override var densityMemory: DensityMemory
        get() = DensityMemory(
            learnedByBuild = prefs.getString(KEY_DM_BUILD, "") ?: "",
            unsafePackages = prefs.getStringSet(KEY_DM_UNSAFE, emptySet())?.toSet() ?: emptySet(),
            // `panelKey=dpi` entries; a malformed entry is skipped rather than crashing.
            nativeByPanel = prefs.getStringSet(KEY_DM_NATIVE, emptySet())
                ?.mapNotNull { entry ->
                    val cut = entry.lastIndexOf('=')
                    // Splitting at the last '=' keeps a panel key that itself contains '=', so
                    // "a=b=320" gives "a=b" to 320. A cut at 0 or -1 rejects an empty key or a
                    // missing '='. A non-numeric dpi is dropped. If keys repeat, toMap keeps the
                    // last pair.
                    if (cut <= 0) null else entry.substring(0, cut).let { k -> entry.substring(cut + 1).toIntOrNull()?.let { k to it } }
                }?.toMap() ?: emptyMap(),
        )
        set(value) {
            // Each panel entry is flattened to "panel=dpi", which the getter splits at the last
            // '=' to rebuild the map.
            val nativeEntries = value.nativeByPanel.map { (panel, dpi) -> "$panel=$dpi" }.toSet()
            prefs.edit()
                .putString(KEY_DM_BUILD, value.learnedByBuild)
                .putStringSet(KEY_DM_UNSAFE, value.unsafePackages)
                .putStringSet(KEY_DM_NATIVE, nativeEntries)
                .apply()
        }

    /**
     * A missing verdict reaches valueOf as "", which throws and falls back to UNKNOWN, as does any
     * unrecognised name. An attempt stored as NO_BOOT reads back as null.
     */
    override var freeformEvidence: FreeformEvidence
        get() = FreeformEvidence(
            firmwareFingerprint = prefs.getString(KEY_FF_FIRMWARE, "") ?: "",
            verdict = runCatching { FreeformVerdict.valueOf(prefs.getString(KEY_FF_VERDICT, "") ?: "") }
                .getOrDefault(FreeformVerdict.UNKNOWN),
            failureBootCounts = prefs.getString(KEY_FF_FAILURES, null)
                ?.split(',')?.mapNotNull { it.trim().toIntOrNull() }?.toSet() ?: emptySet(),
            attemptedAtBootCount = prefs.getInt(KEY_FF_ATTEMPT, NO_BOOT)
                .takeIf { it != NO_BOOT },
        )
        set(value) {
            // A null attempt is stored as NO_BOOT, so a real boot count equal to NO_BOOT would
            // read back as null. Failure counts are comma-joined, and an empty set reads back
            // empty.
            prefs.edit()
                .putString(KEY_FF_FIRMWARE, value.firmwareFingerprint)
                .putString(KEY_FF_VERDICT, value.verdict.name)
                .putString(KEY_FF_FAILURES, value.failureBootCounts.joinToString(","))
                .putInt(KEY_FF_ATTEMPT, value.attemptedAtBootCount ?: NO_BOOT)
                .apply()
        }

    /**
     * Both setting values are stored encoded and decoded through SettingValue. The consumer set is
     * copied on read.
     */
    override var freeformGate: FreeformGateState
        get() = FreeformGateState(
            factoryValue = SettingValue.decode(prefs.getString(KEY_FF_FACTORY, null)),
            consumers = prefs.getStringSet(KEY_FF_CONSUMERS, emptySet())?.toSet() ?: emptySet(),
            lastWrittenValue = SettingValue.decode(prefs.getString(KEY_FF_WRITTEN, null)),
        )
        set(value) {
            // Null factory or written values are put as null, which removes their keys.
            prefs.edit()
                .putString(KEY_FF_FACTORY, value.factoryValue?.let { SettingValue.encode(it) })
                .putStringSet(KEY_FF_CONSUMERS, value.consumers)
                .putString(KEY_FF_WRITTEN, value.lastWrittenValue?.let { SettingValue.encode(it) })
                .apply()
        }

    // ---- helpers -----------------------------------------------------------------------------

    private fun encodeParked(task: ParkedTask): String =
        listOf(task.packageName, task.displayId, task.taskIdAtPlacement, task.atMillis).joinToString(SEP)

    /**
     * Fields are split on SEP in the order encodeParked writes them: package, display id, task id,
     * time in milliseconds.
     */
    private fun decodeParked(raw: String): ParkedTask? {
        val p = raw.split(SEP)
        // A wrong field count, such as a package name containing SEP that adds a field, rejects
        // the whole marker.
        if (p.size != PARKED_FIELDS) return null
        // Each `?: return null` abandons the whole task if any numeric field fails to parse.
        return ParkedTask(p[0], p[1].toIntOrNull() ?: return null, p[2].toIntOrNull() ?: return null,
            p[3].toLongOrNull() ?: return null)
    }

    /**
     * Each change becomes "NAME:stock:written", and changes are comma-joined. No changes encode to
     * "", which decodeFrame reads back as an empty marker.
     */
    private fun encodeFrame(frame: PanelFrameMarker): String =
        frame.changes.joinToString(",") { "${it.register.name}:${it.stockValue}:${it.writtenValue}" }

    /**
     * Never returns null; a missing or blank value gives an empty frame marker.
     */
    private fun decodeFrame(raw: String?): PanelFrameMarker {
        // Blank and null share this path, so an empty change list round-trips.
        if (raw.isNullOrBlank()) return PanelFrameMarker()
        return PanelFrameMarker(raw.split(',').mapNotNull { part ->
            val f = part.split(':')
            // Bad parts are dropped one by one while valid ones are kept. For example,
            // "R:1:2,junk" keeps one change if R names a PanelRegister.
            if (f.size != FRAME_FIELDS) return@mapNotNull null
            PanelChange(
                register = runCatching { PanelRegister.valueOf(f[0]) }.getOrNull() ?: return@mapNotNull null,
                stockValue = f[1].toIntOrNull() ?: return@mapNotNull null,
                writtenValue = f[2].toIntOrNull() ?: return@mapNotNull null,
            )
        })
    }

    /**
     * Order here must match decodeDensity: panel key, display id, native dpi, applied dpi.
     */
    private fun encodeDensity(marker: DensityOverrideMarker): String =
        listOf(marker.panelKey, marker.displayId, marker.nativeDpi, marker.appliedDpi).joinToString(SEP)

    /**
     * Like decodeParked, any bad field rejects the whole override rather than keeping part of it.
     */
    private fun decodeDensity(raw: String): DensityOverrideMarker? {
        val p = raw.split(SEP)
        // A panel key containing SEP would add a field and fail this count.
        if (p.size != DENSITY_FIELDS) return null
        return DensityOverrideMarker(p[0], p[1].toIntOrNull() ?: return null, p[2].toIntOrNull() ?: return null,
            appliedDpi = p[3].toIntOrNull() ?: return null)
    }

    /**
     * These names are the stored key names, so renaming one makes the value read back as its
     * default.
     */
    private companion object {
        /**
         * This separates fields in parked-task and density markers, and it must not appear inside
         * those fields.
         */
        const val SEP = "\u001F"
        /**
         * Stored in place of a trigger to mean none was learned, so a real key code of -1 cannot
         * be told apart from none.
         */
        const val NO_KEY = -1

        const val KEY_TARGET = "targetPackage"
        const val KEY_TRANSPORT = "transport"
        const val KEY_BAND = "band"
        const val KEY_W = "widthPercent"
        const val KEY_H = "heightPercent"
        const val KEY_X = "xPercent"
        const val KEY_Y = "yPercent"
        const val KEY_SCALE = "contentScalePercent"
        const val KEY_TRIGGER = "triggerKeyCode"
        const val KEY_ACCEPT_WEAK = "acceptWeakMarker"
        const val KEY_ACCEPT_FALLBACK = "acceptFallbackDisplayId"
        const val KEY_BLIND = "appProcessBlindToCluster"
        const val KEY_PARKED = "markerParkedTask"
        const val KEY_FRAME = "markerPanelFrame"
        const val KEY_DENSITY = "markerDensity"
        const val KEY_ORPHANS = "markerOrphanDisplays"
        const val KEY_JOURNAL = "journal"
        const val KEY_DRIVE_COMPOSITOR = "driveCompositor"
        const val KEY_PAUSE_ON_CAMERA = "pauseMirrorWhileCamera"
        const val KEY_FEATURE_ON = "clusterFeatureOn"
        const val KEY_SHOWS = "clusterShows"
        const val KEY_DASHBOARD = "dashboardLooks"
        const val KEY_RETIRED_TEMPLATES = "dashboardRetiredTemplates"
        const val KEY_LAST_BAND = "lastObservedBand"
        const val KEY_DASHBOARD_PANEL = "dashboardLastPanel"
        const val KEY_HIGHEST_SEEN = "dashboardHighestSeen"
        const val KEY_DASHBOARD_MAPS = "dashboardMaps"
        const val KEY_DM_BUILD = "densityLearnedByBuild"
        const val KEY_DM_UNSAFE = "densityUnsafePackages"
        const val KEY_DM_NATIVE = "densityNativeByPanel"
        const val KEY_FF_FIRMWARE = "freeformFirmware"
        const val KEY_FF_VERDICT = "freeformVerdict"
        const val KEY_FF_FAILURES = "freeformFailureBoots"
        const val KEY_FF_ATTEMPT = "freeformAttemptBoot"
        const val KEY_FF_FACTORY = "freeformFactory"
        const val KEY_FF_CONSUMERS = "freeformConsumers"
        const val KEY_FF_WRITTEN = "freeformWritten"
        const val KEY_SCALE_SPEED = "dashboardSpeedMaxKmh"
        const val KEY_SCALE_DRIVE = "dashboardPowerMaxKw"
        const val KEY_SCALE_REGEN = "dashboardRegenMaxKw"
        const val KEY_READOUT = "dashboardReadout"
        const val KEY_SHOW_CAR_ROW_ITEMS = "dashboardShowCarRowItems"
        const val KEY_PROJECTION_ON = "markerProjectionOn"
        const val KEY_PROJECTION_WANTED = "projectionWanted"
        const val KEY_FIT_W = "dashboardFitWidthPercent"
        const val KEY_FIT_H = "dashboardFitHeightPercent"
        const val KEY_FIT_X = "dashboardFitXPercent"
        const val KEY_FIT_Y = "dashboardFitYPercent"
        const val KEY_FIT_FULL_W = "dashboardFitFullWidthPercent"
        const val KEY_FIT_FULL_H = "dashboardFitFullHeightPercent"
        const val KEY_FIT_FULL_X = "dashboardFitFullXPercent"
        const val KEY_FIT_FULL_Y = "dashboardFitFullYPercent"
        const val KEY_MAP_SCALE = "dashboardMapScalePercent"
        const val KEY_MAP_ON_CLUSTER = "mapOnCluster"
        const val KEY_RETURN_AT_START = "returnToClusterAtStart"
        const val KEY_BYD_MAP = "markerBydMapSetting"
        const val KEY_BYD_MAP_OUR_FULL = "markerBydMapOurFull"

        /**
         * These counts must match how many values the encoders above join, or every stored marker
         * would fail to decode.
         */
        const val PARKED_FIELDS = 4
        const val FRAME_FIELDS = 3
        const val DENSITY_FIELDS = 4
        /**
         * This stands for "no attempt" in KEY_FF_ATTEMPT, the same way NO_KEY does for the
         * trigger.
         */
        const val NO_BOOT = -1
    }
}
