package dev.landarex.service

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import dev.landarex.adbkeep.AdbKeepReceiver
import dev.landarex.cluster.ClusterPrefs
import dev.landarex.core.start.AutoStart
import dev.landarex.core.start.AutoStartChoice
import dev.landarex.core.start.AutoStartInputs
import dev.landarex.core.text.Say
import dev.landarex.hud.HudPrefs

/**
 * Arms or disarms the receivers that bring the app back when the car starts, following the
 * user's [AutoStartChoice] and the HUD and cluster settings.
 */
class AutoStartArming(
    private val context: Context,
    private val prefs: StartPrefs,
    private val hudPrefs: HudPrefs,
    private val clusterPrefs: ClusterPrefs,
) {
    /**
     * Read fresh on every call, so explain, armed and sync follow the current preferences.
     */
    fun inputs() = AutoStartInputs(
        prefs.choice,
        hudPrefs.enabled,
        clusterPrefs.settings.featureOn,
    )

    fun explain(): Say = AutoStart.explain(inputs())
    fun armed(): Boolean = AutoStart.armed(inputs())

    /** The case name, for the dump. */
    fun explainForDump(): String = AutoStart.explainCase(inputs()).name

    /** Brings the start receiver's component state in line with [armed]. */
    fun sync() = syncComponent(
        receiver = StartSignalReceiver::class.java,
        enabled = armed(),
        what = "start receiver",
    ) { explain().toString() }

    /** Arms or disarms the ADB keeper; [enabled] is whether ADB was activated on this car. */
    fun syncAdbKeeper(enabled: Boolean) = syncComponent(
        receiver = AdbKeepReceiver::class.java,
        enabled = enabled,
        what = "ADB keeper",
    ) {
        // The string is only the logged reason; it does not affect the state written.
        if (enabled) "ADB was activated on this car (spec 01 s2.6a R-AK2)" else "no R-AK2 record"
    }

    /** Changes one component's enabled state, and only when it differs from what it should be. */
    private fun syncComponent(receiver: Class<*>, enabled: Boolean, what: String, why: () -> String) {
        // Only ENABLED or DISABLED is ever written; DEFAULT is never restored here.
        val target = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        val component = ComponentName(context, receiver)
        // Without a package manager nothing is changed.
        val packageManager = context.packageManager ?: return

        val current = try {
            packageManager.getComponentEnabledSetting(component)
        } catch (e: Throwable) {
            // Leave the state alone when it cannot be read.
            Log.w("LandaRex.autostart", "could not read the $what's component state", e)
            return
        }

        // DEFAULT counts as disarmed: only arming needs a write from it.
        val anyStateIsTheRequestedResult = current == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        if (anyStateIsTheRequestedResult && target == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) return
        // Equal states skip the write, so repeated syncs change nothing.
        if (current == target) return

        try {
            // DONT_KILL_APP keeps this process running; by default changing a component's state
            // kills the app.
            packageManager.setComponentEnabledSetting(component, target, PackageManager.DONT_KILL_APP)
            // why() runs only after a successful write, so the reason is built only when it is
            // logged.
            Log.i("LandaRex.autostart", "$what ${if (enabled) "armed" else "disarmed"}: ${why()}")
        } catch (e: Throwable) {
            Log.w("LandaRex.autostart", "could not change the $what's component state", e)
        }
    }

    /** Persists the choice and syncs the start receiver. */
    var choice: AutoStartChoice
        get() = prefs.choice
        set(value) {
            // Stored before sync() so armed() sees the new choice.
            prefs.choice = value
            sync()
        }

    private companion object {
        const val TAG = "LandaRex.autostart"
    }
}
