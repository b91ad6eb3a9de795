package dev.landarex.trips

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log

/** Opens this app's page in the system settings (App info). */
object AppSettingsPage {
    private const val TAG = "LandaRex.settings"

    /** Starts the app details screen; false if it could not be started. */
    fun open(context: Context): Boolean {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(Uri.fromParts("package", context.packageName, null))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return runCatching { context.startActivity(intent) }
            .onFailure { Log.i(TAG, "the app's details page did not open: $it") }
            .isSuccess
    }
}
