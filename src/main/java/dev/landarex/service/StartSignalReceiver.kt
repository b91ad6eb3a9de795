/*
 * Turns a boot-completed or package-replaced broadcast into a StartSignal and records it as what
 * started the process. After an update it also arms the self-start reminder. It then starts
 * IgnitionService only if the licence gate allows the boot autostart entry. Recording and the
 * reminder each run in their own try, so a failure there is logged and the later steps still run.
 * Only a refusing or unreachable licence gate prevents the start.
 */
package dev.landarex.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import dagger.hilt.android.EntryPointAccessors

import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.start.StartSignal
import dev.landarex.licence.LicenceGateEntryPoint
import dev.landarex.platform.SelfStartReminderPrefs

/**
 * Receives the boot and app-update broadcasts. It records *what* started the
 * process, then starts the service when the licence allows it.
 */
class StartSignalReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // Any other action maps to null and ends the call below, so this receiver never starts the
        // service for anything but these two broadcasts.
        val signal =
            when (intent.action) {
                Intent.ACTION_BOOT_COMPLETED -> StartSignal.COLD_BOOT
                Intent.ACTION_MY_PACKAGE_REPLACED -> StartSignal.APP_UPDATED
                else -> null
            }
        if (signal == null) {
            Log.w(TAG, "ignoring an unexpected action: ${intent.action}")
            return
        }
        // Both Hilt entry points and the reminder prefs are reached through the application
        // context, not the receiver's own context.
        val appContext = context.applicationContext

        // What started this process — recorded before anything else.
        try {
            EntryPointAccessors
                .fromApplication(appContext, ProcessLifetimeEntryPoint::class.java)
                .processLifetime()
                .claim(signal)
        } catch (t: Throwable) {
            Log.w(TAG, "could not record what started this process", t)
        }

        // A new build — arm the reminder about the phone's "start at boot" switch.
        if (signal == StartSignal.APP_UPDATED) {
            try {
                SelfStartReminderPrefs(appContext).appUpdated()
            } catch (t: Throwable) {
                Log.w(TAG, "could not record the self-start reminder", t)
            }
        }

        // The service starts only when the licence allows the boot autostart
        // entry; if the gate cannot be asked, it does not start.
        if (licenceBlocks(appContext)) {
            Log.i(TAG, "${signal.label}: not started, the licence is not active (spec 14 L-1)")
            return
        }

        IgnitionService.start(context)
        Log.i(TAG, "started by ${signal.label}")
    }

    /**
     * Returns true when the gate denies BOOT_AUTOSTART, and also when looking up the entry point
     * or asking the gate throws, so an unreachable gate counts as a block.
     */
    private fun licenceBlocks(context: Context): Boolean {
        return try {
            EntryPointAccessors
                .fromApplication(context, LicenceGateEntryPoint::class.java)
                .licenceGate()
                .allows(GatedEntry.BOOT_AUTOSTART)
                .not()
        } catch (_: Throwable) {
            true
        }
    }

    private companion object {
        const val TAG = "LandaRex.autostart"
    }
}
