/*
 * Keeps a single onboarding-done flag in a private preferences file.
 */
package dev.landarex.ui

import android.content.Context

/** Whether the onboarding flow has been completed. */
class OnboardingPrefs(context: Context) {
  private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

  /**
   * Reads false until set; writes use apply(), updating memory at once and saving to disk
   * asynchronously.
   */
  var completed: Boolean
    get() = prefs.getBoolean(KEY_DONE, false)
    set(value) = prefs.edit().putBoolean(KEY_DONE, value).apply()

  private companion object {
    const val FILE = "onboarding"
    const val KEY_DONE = "completed"
  }
}
