package dev.landarex.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.util.Log

import dagger.hilt.android.EntryPointAccessors

/**
 * Receives the result of [UpdateInstaller]'s commit and relays it to the updater.
 */
class InstallResultReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // An intent without a status extra is treated as a failed install.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )
        val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
        // A receiver has no constructor injection; the updater is reached through the
        // application entry point.
        val updateManager = runCatching {
            EntryPointAccessors.fromApplication(
                context.applicationContext,
                UpdateManagerEntryPoint::class.java,
            ).updateManager()
        }.onFailure { Log.w(UpdateInstaller.TAG, "could not reach the updater", it) }
            .getOrNull()
        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION) {
            val confirmation = intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)
            val opened = confirmation != null &&
                runCatching {
                    // The receiver's context is not an activity, so the new-task flag is needed to
                    // start one from it.
                    context.startActivity(confirmation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }.onFailure { Log.w(UpdateInstaller.TAG, "Android's confirmation screen did not open", it) }.isSuccess
            Log.i(UpdateInstaller.TAG, "installer asks the user to confirm; screen opened: $opened")
            // A confirmation that cannot be shown is reported as a failed install.
            if (!opened) updateManager?.onInstallStatus(PackageInstaller.STATUS_FAILURE, message)
            // The updater hears nothing yet; the installer sends the final status in a later
            // broadcast once the user answers.
            return
        }
        Log.i(UpdateInstaller.TAG, "installer answered $status")
        // When the entry point could not be reached, the result is only logged.
        updateManager?.onInstallStatus(status, message)
    }
}
