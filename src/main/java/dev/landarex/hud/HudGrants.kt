package dev.landarex.hud

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import dev.landarex.adb.AdbClient
import dev.landarex.core.hud.SecureSettingsList
import dev.landarex.core.shell.ShellCommand
import kotlinx.coroutines.delay
import javax.inject.Inject

/**
 * Obtains and revokes the two grants the HUD guidance readers depend on: our
 * accessibility service and our notification listener.
 *
 *  - Accessibility: written directly to the secure settings (component list
 *    plus the master switch), which needs WRITE_SECURE_SETTINGS.
 *  - Notification listener: first the allow-listener shell command through
 *    the ADB transport, then, if that does not hold, the secure-setting write
 *    following a re-bind plan.
 */
class HudGrants @Inject constructor(
    @param:ApplicationContext private val context: Context,
    private val adb: AdbClient,
) {

    /** Fully-qualified component string used in both the settings value and the shell commands. */
    val notificationComponent: String =
        ComponentName(context, HudNotificationListener::class.java).flattenToString()
    val accessibilityComponent: String =
        ComponentName(context, HudAccessibilityService::class.java).flattenToString()

    /**
     * Volatile because the results are read from other threads; only this class assigns them.
     */
    @Volatile var notificationState: GrantState = GrantState.NOT_ATTEMPTED
        private set
    @Volatile var accessibilityState: GrantState = GrantState.NOT_ATTEMPTED
        private set

    private fun canWriteSecureSettings(): Boolean =
        context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) ==
            PackageManager.PERMISSION_GRANTED

    private fun read(name: String): String? =
        runCatching { Settings.Secure.getString(context.contentResolver, name) }.getOrNull()

    /**
     * Returns false both when putString reports failure and when it throws, for example without
     * WRITE_SECURE_SETTINGS. Only the thrown case is logged.
     */
    private fun write(name: String, value: String?): Boolean = runCatching {
        Settings.Secure.putString(context.contentResolver, name, value)
    }.onFailure { t ->
        Log.w(TAG, "secure setting $name not written: ${t.message}")
    }.getOrDefault(false)

    /**
     * Enable our accessibility service for guidance reading by adding it to
     * the enabled-services secure setting and turning the master switch on.
     */
    suspend fun ensureAccessibility(): GrantState {
        // An accessibility service that is already enabled counts as GRANTED even without
        // WRITE_SECURE_SETTINGS.
        if (isAccessibilityEnabled()) {
            accessibilityState = GrantState.GRANTED
            return accessibilityState
        }
        if (!canWriteSecureSettings()) {
            accessibilityState = GrantState.NO_PERMISSION
            return accessibilityState
        }
        // Append/ensure the component, and turn the master switch on.
        val current = read("enabled_accessibility_services")
        // The && short-circuits, so the master switch is turned on only after the component list
        // was accepted.
        val wrote = write("enabled_accessibility_services",
            SecureSettingsList.add(current, accessibilityComponent)) &&
            write("accessibility_enabled", "1")
        // Accepted writes are not enough; the state is GRANTED only when reading both settings
        // back shows the service enabled.
        accessibilityState = if (wrote && isAccessibilityEnabled()) GrantState.GRANTED
        else GrantState.WRITE_FAILED
        return accessibilityState
    }

    /**
     * Bind our notification listener for turn-guidance reading: the
     * allow-listener shell command through the ADB transport first, falling
     * back to the secure-setting write with a re-bind plan.
     */
    suspend fun ensureNotificationListener(): GrantState {
        if (isNotificationListenerEnabled()) {
            notificationState = GrantState.GRANTED
            return notificationState
        }
        // Shell command first. If it is in force after settling, we're done.
        val viaCommand = runCatching {
            // A throwing call counts as not issued. A non-null result only means the command ran,
            // so it is still verified after SETTLE_MS.
            adb.run(ShellCommand.allowNotificationListener(notificationComponent), COMMAND_TIMEOUT_MS)
        }.getOrNull() != null
        if (viaCommand) {
            delay(SETTLE_MS)
            if (isNotificationListenerEnabled()) {
                notificationState = GrantState.GRANTED
                return notificationState
            }
            // Not in force after settling; fall through to the secure-setting path.
        }
        // Checked only here, because the shell path does not need the permission.
        if (!canWriteSecureSettings()) {
            notificationState = GrantState.NO_PERMISSION
            return notificationState
        }
        val current = read("enabled_notification_listeners")
        // Successive values of the listener list, each written in turn.
        val plan = SecureSettingsList.rebindPlan(current, notificationComponent)
        var ok = true
        // Every value in the plan is written even after one is rejected. Any rejection gives
        // WRITE_FAILED without waiting to verify.
        plan.forEach { value ->
            val acceptedByWriter = write("enabled_notification_listeners", value)
            if (!acceptedByWriter) {
                ok = false
            }
        }
        if (!ok) {
            notificationState = GrantState.WRITE_FAILED
            return notificationState
        }
        // Listed right after the writes but gone after settling means it was reverted.
        val listedAfterWrite = isNotificationListenerEnabled()
        // Give the NotificationListenerService a moment to bind, then verify.
        delay(SETTLE_MS)
        val bound = isNotificationListenerEnabled()
        // Listed after settling wins. Listed before settling but not after gives RECONCILED_AWAY.
        // Never listed gives WRITE_FAILED.
        notificationState = when {
            bound -> GrantState.GRANTED
            listedAfterWrite -> GrantState.RECONCILED_AWAY
            else -> GrantState.WRITE_FAILED
        }
        return notificationState
    }

    fun isAccessibilityEnabled(): Boolean {
        // Both the master switch, exactly "1", and the component entry are required. A setting
        // that cannot be read counts as off.
        val master = read("accessibility_enabled") == "1"
        val listed = SecureSettingsList.contains(read("enabled_accessibility_services"), accessibilityComponent)
        return master && listed
    }

    fun isNotificationListenerEnabled(): Boolean =
        SecureSettingsList.contains(read("enabled_notification_listeners"), notificationComponent)

    /** Revoke both grants. */
    suspend fun revoke() {
        // A failed or throwing shell command is ignored, so the secure-setting removals below
        // still run. The master switch is left unchanged.
        runCatching {
            adb.run(ShellCommand.disallowNotificationListener(notificationComponent), COMMAND_TIMEOUT_MS)
        }
        if (canWriteSecureSettings()) {
            write("enabled_accessibility_services",
                SecureSettingsList.remove(read("enabled_accessibility_services"), accessibilityComponent))
            write("enabled_notification_listeners",
                SecureSettingsList.remove(read("enabled_notification_listeners"), notificationComponent))
        }
        // Reset whether or not the removals took effect.
        notificationState = GrantState.NOT_ATTEMPTED
        accessibilityState = GrantState.NOT_ATTEMPTED
    }

    private companion object {
        const val TAG = "LandaRex.hud"
        /**
         * The notification path can wait this long twice, once after the command and once after
         * the writes, on top of a command timeout of up to 5 s.
         */
        const val SETTLE_MS = 1_500L
        const val COMMAND_TIMEOUT_MS = 5_000L
    }
}
