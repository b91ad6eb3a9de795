package dev.landarex.hud

import android.content.Context
import dev.landarex.core.hud.HudOverrides
import dev.landarex.core.hud.HudSupportVerdict
import java.io.File

/**
 * The HUD feature's stored state: the user's switches, the cached probe verdict, and where the
 * runtime override file lives.
 */
class HudPrefs(private val context: Context) {

    private val prefs = context.getSharedPreferences("landarex.hud", Context.MODE_PRIVATE)

    /** The user's HUD switch. Off until turned on. */
    var enabled: Boolean
        get() = prefs.getBoolean(KEY_ENABLED, false)
        set(value) { prefs.edit().putBoolean(KEY_ENABLED, value).apply() }

    /** Whether composed frames carry the speed-limit sign. */
    var showSpeedSign: Boolean
        get() = prefs.getBoolean(KEY_SPEED_SIGN, true)
        set(value) { prefs.edit().putBoolean(KEY_SPEED_SIGN, value).apply() }

    /**
     * The last probe's verdict, or null when the car was never probed. Setting null forgets it, so
     * the next start probes again.
     */
    var verdict: HudSupportVerdict?
        get() {
            if (!prefs.contains(KEY_GATEWAY_PRESENT)) return null
            return HudSupportVerdict(
                gatewayPresent = prefs.getBoolean(KEY_GATEWAY_PRESENT, false),
                gatewayClass = prefs.getString(KEY_GATEWAY_CLASS, null),
                channelBReceiver = prefs.getString(KEY_CHANNEL_B, null),
                channelBProbed = prefs.getBoolean(KEY_CHANNEL_B_PROBED, false),
                firmwareFingerprint = prefs.getString(KEY_FIRMWARE, "").orEmpty(),
                appBuildIdentity = prefs.getString(KEY_BUILD, "").orEmpty(),
                atMillis = prefs.getLong(KEY_AT, 0L),
            )
        }
        set(value) {
            val edit = prefs.edit()
            if (value == null) {
                edit.remove(KEY_GATEWAY_PRESENT).remove(KEY_GATEWAY_CLASS).remove(KEY_CHANNEL_B)
                    .remove(KEY_CHANNEL_B_PROBED).remove(KEY_FIRMWARE).remove(KEY_BUILD).remove(KEY_AT)
            } else {
                edit.putBoolean(KEY_GATEWAY_PRESENT, value.gatewayPresent)
                    .putString(KEY_GATEWAY_CLASS, value.gatewayClass)
                    .putString(KEY_CHANNEL_B, value.channelBReceiver)
                    .putBoolean(KEY_CHANNEL_B_PROBED, value.channelBProbed)
                    .putString(KEY_FIRMWARE, value.firmwareFingerprint)
                    .putString(KEY_BUILD, value.appBuildIdentity)
                    .putLong(KEY_AT, value.atMillis)
            }
            edit.apply()
        }

    /**
     * The runtime override file ([HudOverrides.FILE_NAME]) in the app's external files directory,
     * where it can be pushed without root; the internal files directory when there is none.
     */
    fun overrideFilePath(): String =
        File(context.getExternalFilesDir(null) ?: context.filesDir, HudOverrides.FILE_NAME).absolutePath

    private companion object {
        const val KEY_ENABLED = "enabled"
        const val KEY_SPEED_SIGN = "speed_sign"
        const val KEY_GATEWAY_PRESENT = "verdict_gateway_present"
        const val KEY_GATEWAY_CLASS = "verdict_gateway_class"
        const val KEY_CHANNEL_B = "verdict_channel_b"
        const val KEY_CHANNEL_B_PROBED = "verdict_channel_b_probed"
        const val KEY_FIRMWARE = "verdict_firmware"
        const val KEY_BUILD = "verdict_build"
        const val KEY_AT = "verdict_at"
    }
}
