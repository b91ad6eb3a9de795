package dev.landarex.platform

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log

import dev.landarex.core.language.HeadUnitLanguage
import dev.landarex.trips.AppSettingsPage

/**
 * Opens the head unit's language screen.
 *
 * [HeadUnitLanguage] picks the route; this object starts it: the Android locale settings,
 * the general Settings app, or this app's own App Info page.
 */
object LocaleSettingsPage {
    private const val TAG = "LandaRex.language"

    /**
     * Opens the language picker through [HeadUnitLanguage] and logs which screen it reports
     * as opened.
     */
    fun open(context: Context): HeadUnitLanguage.Opened {
        // The lambda starts each route HeadUnitLanguage asks for and tells it, through the
        // Boolean, whether that screen opened.
        val opened = HeadUnitLanguage.open { openForRoute(context, it) }
        Log.i(TAG, "head-unit language screen: $opened")
        return opened
    }

    private fun openForRoute(context: Context, route: HeadUnitLanguage.Route): Boolean =
        when (route) {
            HeadUnitLanguage.Route.LOCALE_SETTINGS ->
                start(context, Settings.ACTION_LOCALE_SETTINGS)

            HeadUnitLanguage.Route.SYSTEM_SETTINGS ->
                start(context, Settings.ACTION_SETTINGS)

            HeadUnitLanguage.Route.APP_DETAILS -> AppSettingsPage.open(context)
        }

    /** Starts [action] in a new task; false if the activity could not be started. */
    private fun start(context: Context, action: String): Boolean {
        // NEW_TASK is required because context need not be an Activity; without it startActivity
        // from another context throws.
        val intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: Throwable) {
            Log.i(TAG, "$action did not open: $e")
            false
        }
    }
}
