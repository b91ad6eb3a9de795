package dev.landarex.licence

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import dev.landarex.core.licence.DeviceId

/**
 * This install's identity for the licence server: the device id a licence is bound to, and a
 * readable device name sent with an activation.
 *
 * The id is derived by [DeviceId.derive] from the unit's brand and model and its IMEIs; an IMEI the
 * app may not read counts as absent, so the id stays the same from one start to the next.
 */
class DeviceIdentity(private val context: Context) {

    private val id: String by lazy {
        DeviceId.derive(Build.BRAND, Build.MODEL, imei(0), imei(1))
    }

    fun deviceId(): String = id

    fun deviceName(): String = DeviceId.name(Build.MANUFACTURER, Build.MODEL)

    @SuppressLint("MissingPermission", "HardwareIds")
    private fun imei(slot: Int): String? = runCatching {
        context.getSystemService(TelephonyManager::class.java)?.getImei(slot)
    }.getOrNull()?.takeIf { it.isNotBlank() }
}
