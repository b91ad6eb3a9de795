package dev.landarex.core.hud

/**
 * The decisions that make the HUD safe on a car the feature has never met.
 *
 * This is the pure centre of the HUD. Every question here takes values and returns a value, so
 * every branch can be walked through without a car.
 *
 * Capability is detected, never assumed.
 *
 * ### What uses what
 *
 *  - [channelBCapable] says whether Channel B can be used. It depends on finding a receiver package
 *    — nothing else.
 *  - [channelACapable] says whether Channel A can be used. It depends on the gateway being present.
 */
object HudSupport {

    /**
     * Decide whether an on-car check should run before this build touches the car.
     *
     * Re-probe when no verdict is cached, or when the firmware or our own build has changed since
     * it was taken, because under either it is stale.
     */
    fun isStale(verdict: HudSupportVerdict?, firmwareFingerprint: String, appBuildIdentity: String): Boolean =
        isStale(
            verdictFirmwareFingerprint = verdict?.firmwareFingerprint,
            verdictAppBuildIdentity = verdict?.appBuildIdentity,
            firmwareFingerprint = firmwareFingerprint,
            appBuildIdentity = appBuildIdentity,
        )

    /** The same check on the cached values themselves. */
    fun isStale(
        verdictFirmwareFingerprint: String?,
        verdictAppBuildIdentity: String?,
        firmwareFingerprint: String,
        appBuildIdentity: String,
    ): Boolean =
        verdictFirmwareFingerprint == null ||
            verdictAppBuildIdentity == null ||
            verdictFirmwareFingerprint != firmwareFingerprint ||
            verdictAppBuildIdentity != appBuildIdentity

    /**
     * The gateway service probe: a capability test, not a connection test. A present gateway is
     * enough to use channel A.
     */
    fun channelACapable(verdict: HudSupportVerdict?): Boolean = verdict != null && verdict.gatewayPresent

    /** Channel B needs a receiver — and nothing else. */
    fun channelBCapable(verdict: HudSupportVerdict?): Boolean = verdict?.channelBReceiver != null

    /**
     * Preference, then verdict — the gate on whether this app is allowed to touch the car at all.
     */
    fun mayTouchDataSources(settingEnabled: Boolean, verdict: HudSupportVerdict?): Boolean =
        settingEnabled && (channelACapable(verdict) || channelBCapable(verdict))

    /**
     * The next bring-up step for this state.
     *
     * A verdict that is not stale is never null, so it is asserted present past the first check.
     */
    fun nextStep(
        verdict: HudSupportVerdict?,
        firmwareFingerprint: String,
        appBuildIdentity: String,
        dataSourcesUp: Boolean,
        robotConnected: Boolean,
    ): DetectionStep = when {
        // Staleness is checked first: a null verdict always counts as stale, which is what lets
        // the next line assert the verdict is present. A matching firmware with a changed build
        // still lands on PROBE_PACKAGES.
        isStale(verdict, firmwareFingerprint, appBuildIdentity) -> DetectionStep.PROBE_PACKAGES
        // With neither channel on offer, no later step can help, so detection ends here instead of
        // bringing up data sources.
        !channelACapable(verdict!!) && !channelBCapable(verdict) -> DetectionStep.DONE
        // Data sources come before binding, so BIND_AND_OPEN is only reached once they are up; a
        // channel-B-only car with sources up goes straight to DONE.
        !dataSourcesUp -> DetectionStep.BRING_UP_DATA_SOURCES
        // Channel A needs an open binding; channel B does not.
        channelACapable(verdict) && !robotConnected -> DetectionStep.BIND_AND_OPEN
        else -> DetectionStep.DONE
    }

    /**
     * What starting the service is allowed to do — the preference and the detected capability
     * decide. A car that has never been probed starts toward the probe; it is not declared
     * unsupported because nobody has probed it.
     */
    fun onServiceStart(
        settingEnabled: Boolean,
        verdict: HudSupportVerdict?,
        firmwareFingerprint: String,
        appBuildIdentity: String,
    ): ServiceStart =
        when {
            // The preference outranks everything: with it off, not even a probe runs, whatever the
            // verdict says.
            !settingEnabled -> ServiceStart.NOTHING_FEATURE_OFF
            // Checked before the unsupported test, so a "neither channel" verdict taken on other
            // firmware or another build is re-probed rather than ending retries for good.
            isStale(verdict, firmwareFingerprint, appBuildIdentity) -> ServiceStart.PROBE_FIRST
            // Reached only with a fresh, non-null verdict, so this reads the car's current answer.
            shouldStopRetrying(verdict) -> ServiceStart.NOTHING_UNSUPPORTED
            else -> ServiceStart.START
        }

    /**
     * True when a verdict exists and the car was found to offer neither channel. Retrying cannot
     * change the answer, so reconnection stops.
     */
    fun shouldStopRetrying(verdict: HudSupportVerdict?): Boolean =
        verdict != null && !channelACapable(verdict) && !channelBCapable(verdict)

    /**
     * Derive the status shown for the current preference, verdict and connection state.
     */
    fun statusFor(
        settingEnabled: Boolean,
        verdict: HudSupportVerdict?,
        connecting: Boolean,
        channelOpen: Boolean,
        connectionFailed: Boolean,
    ): HudStatus = when {
        // OFF wins over every verdict and connection flag.
        !settingEnabled -> HudStatus.OFF
        // No verdict yet: the channels were never probed.
        verdict == null -> HudStatus.CONNECTING
        // Decided before any connection flag, so a car offering neither channel never shows
        // CONNECTING or CONNECTION_FAILED.
        !channelACapable(verdict) && !channelBCapable(verdict) -> HudStatus.UNSUPPORTED
        // An open channel A shows ACTIVE before the connecting and failure flags are read.
        channelOpen -> HudStatus.ACTIVE
        // Ranks above the failure flag: when both connecting and connectionFailed are true,
        // CONNECTING is shown.
        connecting -> HudStatus.CONNECTING
        connectionFailed -> HudStatus.CONNECTION_FAILED
        // A channel-B receiver is enough to serve the HUD without channel A.
        channelBCapable(verdict) -> HudStatus.ACTIVE
        else -> HudStatus.CONNECTING
    }

    /**
     * True when the guidance listener should bind.
     */
    fun wantsGuidanceSources(settingEnabled: Boolean, verdict: HudSupportVerdict?): Boolean =
        mayTouchDataSources(settingEnabled, verdict)

    /** The receiver packages that can carry channel-B direction enums. */
    val CHANNEL_B_RECEIVERS: List<String> = listOf(
        "com.byd.amapservice",
        "com.example.amapservice",
    )

    /**
     * Guidance sources the service subscribes to by default.
     */
    val DEFAULT_GUIDANCE_SOURCES: List<String> = listOf(
        "ru.yandex.yandexnavi",
        "com.autonavi.minimap",
        "com.google.android.apps.maps",
    )
}
