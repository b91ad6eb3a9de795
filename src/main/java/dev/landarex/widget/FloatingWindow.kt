/*
 * Puts a Compose view into its own overlay window through the WindowManager and drives it from
 * there. [show] builds the view with a private lifecycle owner and adds it, or only updates its
 * alpha if it is already up. A drag moves the layout params and shows a second, non-touchable
 * window as the discard target, and [armed] follows whether the dragged window's centre is over
 * that target. On release, [drop] either discards or stores the place. [hide] removes both windows
 * and reports empty bounds.
 */
package dev.landarex.widget

import android.content.Context
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import dev.landarex.core.translate.PxRect
import dev.landarex.ui.components.DISCARD_WINDOW
import dev.landarex.ui.components.DiscardTarget
import dev.landarex.ui.theme.LandaRexTheme
import kotlin.math.roundToInt

/**
 * A small Compose window over other apps, shared by the live-figures widget ([WidgetWindow]) and
 * the engine-sound switch: added on [show], taken away on [hide], dragged by the modifier handed
 * to [content]. While it is dragged a discard target stands at the bottom of the screen; dropping
 * the window on it calls [discard], dropping it elsewhere stores the place through [moveTo].
 *
 * Only touched on the main thread.
 */
internal class FloatingWindow(
    private val context: Context,
    private val title: String,
    private val position: () -> Pair<Int, Int>?,
    private val moveTo: (Int, Int) -> Unit,
    private val discard: () -> Unit,
    private val bounds: (List<PxRect>) -> Unit = {},
    private val content: @Composable (drag: Modifier) -> Unit,
) {
    // Nullable: without the service, show and showTarget return early and every update or removal
    // is skipped, so nothing ever appears.
    private val wm: WindowManager? = context.getSystemService(WindowManager::class.java)
    private val density = context.resources.displayMetrics.density

    // view, params and owner are set together only after addView succeeds and cleared together in
    // hide; show takes view and params both non-null to mean the window is up.
    private var view: ComposeView? = null
    private var params: WindowManager.LayoutParams? = null
    private var owner: Owner? = null

    private var target: ComposeView? = null
    private var targetOwner: Owner? = null
    private var targetRect: PxRect? = null
    // Compose state, so DiscardTarget redraws when a drag flips it; hideTarget resets it to false.
    private var armed by mutableStateOf(false)

    /** Shows the window at [alpha], or only changes its alpha when it is already up. */
    fun show(alpha: Float) {
        val wm = wm ?: return
        val shown = view
        val lp = params
        // Already up: only the alpha changes, the window keeps its current place.
        if (shown != null && lp != null) {
            lp.alpha = alpha
            runCatching { wm.updateViewLayout(shown, lp) }
            return
        }
        // No stored place falls back to 24 dp, 96 dp; at density 2 that is (48, 192) px.
        val start = position() ?: (dp(DEFAULT_X_DP) to dp(DEFAULT_Y_DP))
        val layout = layoutAt(start.first, start.second).apply { this.alpha = alpha }
        val windowOwner = Owner()
        val compose = ComposeView(context).apply {
            setViewTreeLifecycleOwner(windowOwner)
            setViewTreeSavedStateRegistryOwner(windowOwner)
            setContent { LandaRexTheme(dark = isSystemInDarkTheme()) { content(dragModifier()) } }
            addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> publish(v) }
        }
        // Started before addView so the composition finds a resumed lifecycle; on failure it is
        // moved to destroyed and no field keeps the view.
        windowOwner.start()
        val added = runCatching { wm.addView(compose, layout) }
            .onFailure { Log.w(TAG, "could not add the $title window", it) }
        if (added.isFailure) {
            windowOwner.stop()
            return
        }
        view = compose
        params = layout
        owner = windowOwner
    }

    /** Takes the window (and a discard target still up) away. */
    fun hide() {
        // Runs first so a target left by an interrupted drag goes too, even when the window itself
        // is already gone.
        hideTarget()
        val shown = view ?: return
        view = null
        params = null
        runCatching { wm?.removeViewImmediate(shown) }
        owner?.stop()
        owner = null
        // An empty list tells the listener the window no longer takes any room on screen.
        bounds(emptyList())
    }

    private fun dragModifier(): Modifier = Modifier.pointerInput(Unit) {
        detectDragGestures(
            onDragStart = { showTarget() },
            onDragEnd = { drop() },
            onDragCancel = { drop() },
        ) { change, amount ->
            change.consume()
            val shown = view ?: return@detectDragGestures
            val lp = params ?: return@detectDragGestures
            lp.x += amount.x.roundToInt()
            lp.y += amount.y.roundToInt()
            runCatching { wm?.updateViewLayout(shown, lp) }
            // Armed when the window's centre lies in the target; params at (500, 600) with a 200
            // by 100 view give the centre (600, 650).
            armed = targetRect?.contains(lp.x + shown.width / 2, lp.y + shown.height / 2) == true
        }
    }

    private fun drop() {
        // Read before hideTarget, which clears armed.
        val wasArmed = armed
        hideTarget()
        if (wasArmed) {
            discard()
            return
        }
        // Only a drop off the target stores the place, using the top-left offsets the drag left in
        // params.
        params?.let { moveTo(it.x, it.y) }
    }

    private fun showTarget() {
        val wm = wm ?: return
        // At most one target at a time; a second drag start keeps the existing one.
        if (target != null) return
        val size = dp(DISCARD_WINDOW.value)
        val metrics = context.resources.displayMetrics
        // Centred at the bottom: on a 1280 by 720 px screen with a 96 px target and a 24 px
        // margin, x is 592 and y is 600.
        val x = (metrics.widthPixels - size) / 2
        val y = metrics.heightPixels - size - dp(TARGET_MARGIN_DP)
        val targetOwner = Owner()
        val compose = ComposeView(context).apply {
            setViewTreeLifecycleOwner(targetOwner)
            setViewTreeSavedStateRegistryOwner(targetOwner)
            setContent { LandaRexTheme(dark = isSystemInDarkTheme()) { DiscardTarget(armed) } }
        }
        targetOwner.start()
        val layout = layoutAt(x, y).apply {
            // Touches pass through the target, so it never takes the pointer from the window being
            // dragged.
            flags = flags or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        }
        if (runCatching { wm.addView(compose, layout) }.isFailure) {
            targetOwner.stop()
            return
        }
        target = compose
        this.targetOwner = targetOwner
        // Set only after the target is added; if adding fails, targetRect stays null and armed can
        // never turn true.
        targetRect = PxRect(x, y, x + size, y + size)
    }

    private fun hideTarget() {
        armed = false
        targetRect = null
        val shown = target ?: return
        target = null
        runCatching { wm?.removeViewImmediate(shown) }
        targetOwner?.stop()
        targetOwner = null
    }

    /** The window's place on screen, for whoever must keep clear of it. */
    private fun publish(v: View) {
        // The layout listener stays on a removed view, so a layout from a view that is no longer
        // current is ignored.
        if (v !== view) return
        val at = IntArray(2)
        v.getLocationOnScreen(at)
        bounds(listOf(PxRect(at[0], at[1], at[0] + v.width, at[1] + v.height)))
    }

    private fun layoutAt(x: Int, y: Int) = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        x, y,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT,
    ).apply {
        // Top-start gravity makes x and y offsets from the screen's top-left corner, the same
        // frame the stored place and the centre test use.
        gravity = Gravity.TOP or Gravity.START
        title = this@FloatingWindow.title
    }

    private fun dp(value: Float): Int = (value * density).roundToInt()

    /** The lifecycle a Compose view outside an activity needs. */
    private class Owner : SavedStateRegistryOwner {
        private val registry = LifecycleRegistry(this)
        private val saved = SavedStateRegistryController.create(this)

        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry: SavedStateRegistry get() = saved.savedStateRegistry

        fun start() {
            // The saved-state registry must be restored before use; null means there is no earlier
            // state.
            saved.performRestore(null)
            registry.currentState = Lifecycle.State.RESUMED
        }

        fun stop() {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }

    private companion object {
        const val TAG = "LandaRex.widget"
        const val DEFAULT_X_DP = 24f
        const val DEFAULT_Y_DP = 96f
        const val TARGET_MARGIN_DP = 24f
    }
}
