/*
 * Turns a licence's feature set into on/off flags for each screen and behaviour of the app.
 * `features` holds what the licence grants and `clusterSide` is checked on its own, so cluster and
 * map flags split into "shown" checks against features and "runs" checks against clusterSide.
 * Every flag is a getter recomputed from the two sets on each read, and equality, hashing and
 * toString depend only on those sets.
 */
package dev.landarex.core.licence

import dev.landarex.core.present.RailDestination

class FeatureAccess(
    val features: Set<LicenceFeature>,
    val clusterSide: Set<LicenceFeature>,
) {
    val tripsRecording: Boolean get() = standard
    val voice: Boolean get() = voiceOn
    val overlay: Boolean get() = russian
    val overlaySettings: Boolean get() = russian
    val dashboardSettings: Boolean get() = clusterShown
    val engineSound: Boolean get() = soundOn

    /**
     * Stays on while either set is non-empty; for example, empty features with clusterSide={MAP}
     * still gives CarPoll.FULL.
     */
    val carPolling: Boolean get() = features.isNotEmpty() || clusterSide.isNotEmpty()
    val carPoll: CarPoll get() = if (carPolling) CarPoll.FULL else CarPoll.LICENCE_ONLY

    /**
     * True whenever clusterSide is not exactly features intersected with
     * LicenceFeature.CLUSTER_SIDE, including when clusterSide holds an entry that features no
     * longer grants.
     */
    val waitingForPark: Boolean get() = clusterSide != features.intersect(LicenceFeature.CLUSTER_SIDE)

    val nothingLeft: Boolean get() = features.isEmpty()

    val autoStart: Boolean get() = features.isNotEmpty()

    val clusterDashboards: Boolean get() = clusterRuns

    val clusterProjection: Boolean get() = mapRuns

    /**
     * Needs both cluster and map running on the cluster side, not merely granted in features.
     */
    val dashboardMap: Boolean get() = clusterDashboards && mapRuns

    val clusterCard: Boolean get() = clusterShown || mapShown

    val clusterKey: Boolean get() = clusterRuns || mapRuns

    val hudGuidance: Boolean get() = mapRuns

    val clusterAppPicker: Boolean get() = mapShown

    val clusterAppChoice: Boolean get() = mapShown


    val carSetup: Boolean get() = features.isNotEmpty()
    val energyAndData: Boolean get() = standard
    val widget: Boolean get() = standard
    val premiumAssistant: Boolean get() = aiOn && voiceOn
    /**
     * Keeps the order of RailDestination.ORDER; the when is used as a value, so it must cover
     * every destination. SETTINGS is kept whatever the licence grants.
     */
    val rail: List<RailDestination>
        get() = RailDestination.ORDER.filter { destination ->
            when (destination) {
                RailDestination.HOME, RailDestination.TRIPS, RailDestination.CHARGING,
                RailDestination.BATTERY, RailDestination.VEHICLE -> carPages
                RailDestination.DISPLAY -> displayPage
                RailDestination.SETTINGS -> true
            }
        }

    val headUnitLanguage: Boolean get() = russian
    val carStatusSharing: Boolean get() = standard
    val carStatusSetting: Boolean get() = standard
    val onboardingCarSteps: Boolean get() = standard
    val carPages: Boolean get() = standard
    val carPhotoAndCapacity: Boolean get() = standard
    val catalogueSharing: Boolean get() = features.isNotEmpty()
    val remoteControl: Boolean get() = remoteOn

    /**
     * The Display page shows if any one of its cards is allowed; with both sets empty every card
     * is false, so it is hidden.
     */
    val displayPage: Boolean get() = widgetCard || clusterCard || hudCard || voiceCard || engineSoundCard
    val widgetCard: Boolean get() = widget
    val hudCard: Boolean get() = mapShown
    val voiceCard: Boolean get() = voice
    val engineSoundCard: Boolean get() = engineSound

    private val aiOn get() = has(LicenceFeature.AI)
    private val clusterRuns get() = LicenceFeature.CLUSTER in clusterSide
    private val clusterShown get() = has(LicenceFeature.CLUSTER)
    private val mapRuns get() = LicenceFeature.MAP in clusterSide
    private val mapShown get() = has(LicenceFeature.MAP)
    private val remoteOn get() = has(LicenceFeature.REMOTE)
    private val russian get() = has(LicenceFeature.RUSSIAN)
    private val soundOn get() = has(LicenceFeature.SOUND)
    private val standard get() = has(LicenceFeature.STANDARD)
    private val voiceOn get() = has(LicenceFeature.VOICE)

    private fun has(feature: LicenceFeature) = feature in features

    /**
     * Value equality over both sets only, so separately built instances with the same sets compare
     * equal, and hashCode combines the same two sets to match.
     */
    override fun equals(other: Any?): Boolean =
        other is FeatureAccess && other.features == features && other.clusterSide == clusterSide

    override fun hashCode(): Int = 31 * features.hashCode() + clusterSide.hashCode()

    override fun toString(): String = "FeatureAccess(features=${names(features)},clusterSide=${names(clusterSide)})"

    companion object {
        /**
         * Lists features in LicenceFeature.entries order using their wire names, not in set
         * iteration order, so the text is stable; an empty set gives "none".
         */
        fun names(set: Set<LicenceFeature>): String =
            if (set.isEmpty()) "none" else LicenceFeature.entries.filter { it in set }.joinToString(",") { it.wire }

        /**
         * Built through FeaturePlan.of from LicenceFeature.ALL and FeatureCar.START.
         */
        val ALL = FeaturePlan.of(LicenceFeature.ALL, FeatureCar.START)
    }
}
