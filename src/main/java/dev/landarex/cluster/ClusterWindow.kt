package dev.landarex.cluster

import android.content.Context
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

import dev.landarex.core.cluster.GeometryPlan

import kotlin.coroutines.resume

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The mirror pipeline's window: a [SurfaceView] shown as an overlay window on the cluster display,
 * placed and sized by the plan's window, whose surface the virtual display is built on.
 *
 * @param context the context the display's context is made from
 */
class ClusterWindow(private val context: Context) : PanelWindow {

    @Volatile
    override var onSurfaceLost: (() -> Unit)? = null

    @Volatile
    override var surface: Surface? = null
        private set

    private var wm: WindowManager? = null
    private var view: SurfaceView? = null

    /**
     * Adds the window on display [displayId] at [plan]'s window, with a buffer of the plan's buffer
     * size, and waits for its surface. Whatever was open before is closed first.
     *
     * @return the surface, or null when the window could not go up or no surface came in time
     */
    suspend fun open(displayId: Int, plan: GeometryPlan): Surface? = withContext(Dispatchers.Main) {
        close()
        val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(displayId)
            ?: return@withContext null
        // A context made for this display makes the window manager below add windows to that
        // display, not the default one.
        val overlay = context.createDisplayContext(display)
        val wm = overlay.getSystemService(WindowManager::class.java) ?: return@withContext null
        val window = plan.window
        val surfaceView = SurfaceView(overlay)
        val lp = WindowManager.LayoutParams(
            window.width, window.height,
            window.left, window.top,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.OPAQUE,
        ).apply {
            // With top-start gravity, the x and y above are offsets from the display's top-left
            // corner.
            gravity = Gravity.TOP or Gravity.START
            title = WINDOW_TITLE
        }
        val created = withTimeoutOrNull(SURFACE_TIMEOUT_MS) {
            suspendCancellableCoroutine<Surface?> { cont ->
                surfaceView.holder.addCallback(object : SurfaceHolder.Callback {
                    override fun surfaceCreated(holder: SurfaceHolder) {
                        surface = holder.surface
                        if (cont.isActive) cont.resume(holder.surface)
                    }

                    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) = Unit

                    override fun surfaceDestroyed(holder: SurfaceHolder) {
                        surface = null
                        // Only a window that is still open reports the loss; close() clears the
                        // view first.
                        if (view === surfaceView) onSurfaceLost?.invoke()
                    }
                })
                // The buffer has the virtual display's size, scaled into the window.
                surfaceView.holder.setFixedSize(plan.bufferWidthPx, plan.bufferHeightPx)
                val added = runCatching { wm.addView(surfaceView, lp) }
                    .onFailure { Log.w(TAG, "could not add the cluster window", it) }
                if (added.isFailure) {
                    cont.resume(null)
                } else {
                    this@ClusterWindow.wm = wm
                    view = surfaceView
                }
            }
        }
        if (created == null) {
            Log.w(TAG, "the cluster window produced no surface on display $displayId")
            close()
        }
        created
    }

    /** Takes the window back; its surface goes with it and is not reported as lost. */
    override suspend fun close() = withContext(Dispatchers.Main) {
        val shown = view
        val have = wm
        // The fields are cleared before removal, so the destroyed callback sees no window.
        view = null
        wm = null
        surface = null
        if (shown != null && have != null) runCatching { have.removeViewImmediate(shown) }
        Unit
    }

    private companion object {
        const val TAG = "LandaRex.cluster"
        const val WINDOW_TITLE = "landarex-cluster"

        /** How long the window's surface is waited for. */
        const val SURFACE_TIMEOUT_MS = 3_000L
    }
}
