package dev.landarex.core.hud

/**
 * What this on-car app found out about the HUD surfaces on THIS car, on THIS firmware, for THIS
 * build.
 */
data class HudSupportVerdict(
    /** Whether the gateway service was found on the car. */
    val gatewayPresent: Boolean,
    /** The gateway class seen on the car. Null when absent. */
    val gatewayClass: String? = null,
    /** The channel-B receiver package that answered a probe, or null. */
    val channelBReceiver: String? = null,
    /** Whether the channel-B probe actually ran. */
    val channelBProbed: Boolean = false,
    /** The firmware this verdict describes. Empty when unknown. */
    val firmwareFingerprint: String = "",
    /** Our own build. Capability is a fact about our code AND the car, so this is half of the key. */
    val appBuildIdentity: String = "",
    /** Epoch millis the probe ran. Informational, never a validity key. */
    val atMillis: Long = 0L,
)
