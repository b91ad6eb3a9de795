package dev.landarex.platform

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.util.Log
import dev.landarex.core.setup.BackgroundWork
import dev.landarex.trips.AppSettingsPage

/**
 * Opens the place where the driver decides whether this app may keep working in the background:
 * BYD's app-start management screen, or else the app's details page.
 */
object BackgroundWorkPage {
  private const val TAG = "LandaRex.background"

  /** BYD's app-start management activity, as package/class. */
  private const val BYD_APP_START_MANAGEMENT =
    "com.byd.appstartmanagement/com.byd.appstartmanagement.frame.AppStartManagement"

  /** Starts BYD's app-start management screen; false if it could not be started. */
  private fun startBydScreen(context: Context): Boolean {
    val intent = Intent(Intent.ACTION_MAIN)
      .setComponent(ComponentName.unflattenFromString(BYD_APP_START_MANAGEMENT)!!)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // A missing screen throws; catching it returns false so the app's details page can be tried
    // instead.
    return runCatching { context.startActivity(intent) }
      .onFailure { Log.i(TAG, "BYD's app-start management did not open: $it") }
      .isSuccess
  }

  fun open(context: Context): BackgroundWork.Opened {
    val opened = BackgroundWork.open { route ->
      when (route) {
        BackgroundWork.Route.BYD_APP_START_MANAGEMENT -> startBydScreen(context)
        BackgroundWork.Route.APP_DETAILS -> AppSettingsPage.open(context)
      }
    }
    Log.i(TAG, "background-work setting: $opened")
    return opened
  }
}
