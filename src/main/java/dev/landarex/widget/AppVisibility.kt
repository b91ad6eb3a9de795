package dev.landarex.widget

import android.app.Activity
import android.app.Application
import android.os.Bundle
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Whether one of this app's own activities is on screen. The floating windows stay away while it
 * is (the app shows the same figures itself), and the voice session router asks it too.
 *
 * Counted from the activity callbacks of the whole process: [install] once from the application.
 */
class AppVisibility {

    /** Activities started and not yet stopped. Only touched on the main thread. */
    private var started = 0

    private val _inFront = MutableStateFlow(false)

    /** True while at least one of this app's activities is started. */
    val inFront: StateFlow<Boolean> = _inFront.asStateFlow()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) {
            started++
            _inFront.value = true
        }

        override fun onActivityStopped(activity: Activity) {
            started = (started - 1).coerceAtLeast(0)
            _inFront.value = started > 0
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /** Starts counting the activities of [app]. */
    fun install(app: Application) {
        app.registerActivityLifecycleCallbacks(callbacks)
    }
}
