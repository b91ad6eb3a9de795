package dev.landarex.hud

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings

import dev.landarex.core.hud.BindSchedule
import dev.landarex.core.hud.GatewayBindTarget
import dev.landarex.core.hud.GatewayContract
import dev.landarex.core.hud.HudOverrides
import dev.landarex.core.hud.HudSupport
import dev.landarex.core.hud.HudSupportVerdict
import dev.landarex.core.hud.SecureSettingsList

/**
 * Finds out what THIS car offers, by asking the package manager only: whether the HUD gateway
 * service is installed (channel A) and which AutoNavi receiver takes the channel-B broadcast.
 * Nothing here binds or sends.
 */
class HudProber(private val context: Context) {

    /** The verdict for this car, taken at [now] for [fingerprint] and our build [host]. */
    fun probe(overrides: HudOverrides, fingerprint: String, host: String, now: Long): HudSupportVerdict {
        val pm = context.packageManager
        val gatewayClass = gatewayClass(pm, overrides)
        val receiver = HudSupport.CHANNEL_B_RECEIVERS.firstOrNull { answersChannelB(pm, it) }
        return HudSupportVerdict(
            gatewayPresent = gatewayClass != null,
            gatewayClass = gatewayClass,
            channelBReceiver = receiver,
            channelBProbed = true,
            firmwareFingerprint = fingerprint,
            appBuildIdentity = host,
            atMillis = now,
        )
    }

    /**
     * The gateway service's class: the configured one when it is installed, else whichever service
     * of the gateway package answers the bind action; null when neither is there.
     */
    private fun gatewayClass(pm: PackageManager, overrides: HudOverrides): String? {
        val configured = runCatching {
            pm.getServiceInfo(ComponentName(overrides.gatewayPackage, overrides.gatewayClass), 0).name
        }.getOrNull()
        if (configured != null) return configured
        return runCatching {
            pm.queryIntentServices(Intent(GatewayContract.BIND_ACTION).setPackage(overrides.gatewayPackage), 0)
                .firstOrNull()?.serviceInfo?.name
        }.getOrNull()
    }

    /** Whether [pkg] has a receiver for the channel-B broadcast. */
    private fun answersChannelB(pm: PackageManager, pkg: String): Boolean = runCatching {
        pm.queryBroadcastReceivers(Intent(CHANNEL_B_ACTION).setPackage(pkg), 0).isNotEmpty()
    }.getOrDefault(false)

    /**
     * The other accessibility services enabled on this head unit besides [ownComponent]: other
     * readers of the navigator's screen. Empty when we are the only one, or the setting is
     * unreadable.
     */
    fun otherGuidanceReaders(ownComponent: String): List<String> {
        val setting = runCatching {
            Settings.Secure.getString(context.contentResolver, SecureSettingsList.ACCESSIBILITY_SERVICES)
        }.getOrNull()
        return SecureSettingsList.entries(setting).filter { it != ownComponent }
    }

    /**
     * What the gateway is bound at, in order: the class the probe saw on the car, then the
     * configured one, at most [BindSchedule.CANDIDATES_PER_ATTEMPT] of them.
     */
    fun bindCandidates(overrides: HudOverrides, verdict: HudSupportVerdict?): List<GatewayBindTarget> {
        val own = context.packageName
        val seen = verdict?.gatewayClass?.let { GatewayBindTarget.resolved(overrides.gatewayPackage, it, own) }
        val configured = GatewayBindTarget.resolved(overrides.gatewayPackage, overrides.gatewayClass, own)
        return listOfNotNull(seen, configured).distinct().take(BindSchedule.CANDIDATES_PER_ATTEMPT)
    }

    private companion object {
        const val CHANNEL_B_ACTION = "AUTONAVI_STANDARD_BROADCAST_SEND"
    }
}
