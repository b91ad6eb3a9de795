package dev.landarex.cluster

import android.app.Activity
import android.os.Bundle
import android.view.View

/**
 * The activity the helper starts on the cluster display when the dashboard is hosted in an
 * activity. It holds no page of its own: it hands itself over through [DashboardActivityBridge]
 * to the dashboard page service of this process, which puts the page into it.
 */
class DashboardActivity : Activity() {

    private var released = false

    /** The panel this activity was placed for, once the page is up in it. */
    private var panel: Triple<Int, Int, Int>? = null

    /** Whether the page may still be put into this activity. */
    val canHold: Boolean
        get() = !released && !isFinishing && !isDestroyed

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Started with nobody waiting (a stale start, or a restart by the system): nothing to show.
        if (!DashboardActivityBridge.arrived(this)) {
            released = true
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        val (displayId, width, height) = panel ?: return
        landingProblem(displayId, width, height)?.let { why ->
            released = true
            DashboardActivityBridge.left(this, why)
            finish()
        }
    }

    override fun onDestroy() {
        if (!released) {
            released = true
            DashboardActivityBridge.left(this, "the dashboard's activity was destroyed")
        }
        super.onDestroy()
    }

    /** Why this activity cannot take a page of [width] x [height] on [displayId], or null. */
    fun landingProblem(displayId: Int, width: Int, height: Int): String? {
        if (!canHold) return "the dashboard's activity is already going"
        val landed = display?.displayId
        if (landed != displayId) {
            return "the dashboard's activity landed on display $landed, not on the cluster display $displayId"
        }
        val decor = window?.decorView
        if (decor != null && decor.width > 0 && decor.height > 0 && (decor.width < width || decor.height < height)) {
            return "the dashboard's activity is ${decor.width}x${decor.height}, too small for ${width}x$height"
        }
        return null
    }

    /** Remembers the panel the page went up on, so a move off it is seen at the next start. */
    fun keepOnPanel(displayId: Int, width: Int, height: Int) {
        panel = Triple(displayId, width, height)
    }

    /** Makes [content] this activity's content; null once it is shown, otherwise why not. */
    fun hold(content: View): String? {
        if (!canHold) return "the dashboard's activity is already going"
        return try {
            setContentView(content)
            null
        } catch (error: RuntimeException) {
            "the dashboard's activity could not take the page: $error"
        }
    }

    /** Shows or hides the content; false when there is nothing to show it in. */
    fun setShown(shown: Boolean): Boolean {
        val decor = window?.decorView ?: return false
        decor.visibility = if (shown) View.VISIBLE else View.INVISIBLE
        return true
    }

    /** Lets the activity go; the page service has already dropped it. */
    fun release() {
        if (released) return
        released = true
        panel = null
        finish()
    }
}
