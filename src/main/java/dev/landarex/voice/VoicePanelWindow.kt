package dev.landarex.voice

import android.accessibilityservice.AccessibilityService
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import dev.landarex.ui.VoiceCardWarmUp
import dev.landarex.ui.VoiceSessionPanel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.ui.theme.LandaRexTheme

/**
 * The voice session's card in an accessibility overlay of the key service, for sessions shown
 * over another app. The window is added once ([show]) and kept; [showCard] only lets the session
 * panel in it draw or not, so a press does not wait for a window to be built. Until the card has
 * been drawn once, an invisible warm-up card is drawn in its place.
 *
 * Only touched on the main thread.
 */
class VoicePanelWindow(
    /** The key service whose overlay this window is. */
    val keyService: AccessibilityService,
    private val viewModel: VoiceViewModel,
) {
    private val wm: WindowManager? = keyService.getSystemService(WindowManager::class.java)

    /** The configuration the window was built for. */
    private val builtFor = Configuration(keyService.resources.configuration)

    private var view: ComposeView? = null
    private var owner: Owner? = null

    private var card by mutableStateOf(false)
    private var warmed by mutableStateOf(false)

    /** Whether the window is added to the key service's display. */
    val attached: Boolean get() = view?.isAttachedToWindow == true

    /** Adds the window; false when it could not be added. */
    fun show(): Boolean {
        val wm = wm ?: return false
        if (view != null) return true
        val windowOwner = Owner()
        val compose = ComposeView(keyService).apply {
            setViewTreeLifecycleOwner(windowOwner)
            setViewTreeSavedStateRegistryOwner(windowOwner)
            setContent {
                LandaRexTheme(dark = isSystemInDarkTheme()) {
                    if (!warmed) VoiceCardWarmUp { warmed = true }
                    VoiceSessionPanel(viewModel, listenGate = card, capturePrefix = "window")
                }
            }
        }
        windowOwner.start()
        val added = runCatching { wm.addView(compose, layout()) }
            .onFailure { Log.w(TAG, "could not add the voice panel window", it) }
        if (added.isFailure) {
            windowOwner.stop()
            return false
        }
        view = compose
        owner = windowOwner
        return true
    }

    /** Lets the session card show in the window, or takes it off. */
    fun showCard(on: Boolean) {
        card = on
    }

    /** Takes the window away. */
    fun hide() {
        card = false
        val shown = view ?: return
        view = null
        runCatching { wm?.removeViewImmediate(shown) }
        owner?.stop()
        owner = null
    }

    /** The screen the window was built for has changed (size, density, orientation, night mode, locale). */
    fun stale(): Boolean =
        builtFor.diff(keyService.resources.configuration) and LAYOUT_CHANGES != 0

    private fun layout() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        PixelFormat.TRANSLUCENT,
    ).apply {
        gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        title = TITLE
    }

    /** The lifecycle a Compose view outside an activity needs. */
    private class Owner : SavedStateRegistryOwner {
        private val registry = LifecycleRegistry(this)
        private val saved = SavedStateRegistryController.create(this)

        override val lifecycle: Lifecycle get() = registry
        override val savedStateRegistry: SavedStateRegistry get() = saved.savedStateRegistry

        fun start() {
            saved.performRestore(null)
            registry.currentState = Lifecycle.State.RESUMED
        }

        fun stop() {
            registry.currentState = Lifecycle.State.DESTROYED
        }
    }

    private companion object {
        const val TAG = "LandaRex.voice.panel"
        const val TITLE = "LandaRex voice"
        const val LAYOUT_CHANGES = ActivityInfo.CONFIG_SCREEN_SIZE or ActivityInfo.CONFIG_ORIENTATION or
            ActivityInfo.CONFIG_DENSITY or ActivityInfo.CONFIG_UI_MODE or ActivityInfo.CONFIG_LOCALE
    }
}
