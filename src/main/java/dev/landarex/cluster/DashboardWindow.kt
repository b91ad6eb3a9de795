package dev.landarex.cluster

import android.content.Context
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.SurfaceTexture
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout

import dev.landarex.core.cluster.DashboardGeometry
import dev.landarex.core.cluster.PanelRect

/**
 * The dashboard's window: a [FrameLayout] holding the [WebView] that renders the dashboard, shown as an
 * overlay window on a display or in the dashboard's own activity, with the map's video views placed
 * behind the page.
 *
 * @param context the context the display's context is made from
 * @param events  what the page and the map views report back
 */
class DashboardWindow(
    private val context: Context,
    private val events: Events,
) {
    /** What showing the dashboard takes, and how it is taken back. */
    interface Host {
        /** Makes it visible, or takes it out of view, without rebuilding anything, and says whether it worked. */
        fun setShown(shown: Boolean): Boolean

        /** Takes the whole thing back. */
        fun remove()
    }

    /**
     * The dashboard as an overlay window on its display ([DashboardWindow.open]). Hiding it parks it at
     * zero alpha: the window and its page stay up.
     */
    class OverlayHost(
        private val wm: WindowManager,
        private val frame: View,
        private val lp: WindowManager.LayoutParams,
    ) : Host {

        /**
         * Hiding only sets alpha to zero, so the window keeps its place and the page keeps
         * running. False means the window manager refused the update, for example when the frame
         * is no longer attached.
         */
        override fun setShown(shown: Boolean): Boolean {
            lp.alpha = if (shown) SHOWN else HIDDEN
            return runCatching { wm.updateViewLayout(frame, lp) }.isSuccess
        }

        override fun remove() {
            // Removal is synchronous, so the window is gone before close() destroys the page. A
            // failure is ignored because nothing is left to undo.
            runCatching { wm.removeViewImmediate(frame) }
        }
    }

    /**
     * When the dashboard's own activity is the one it appears through ([DashboardWindow.openIn]), there
     * is no second window to manage here: [DashboardActivity.hold] owns the content view, and visibility
     * is a call back to the activity.
     */
    class ActivityHost(private val activity: DashboardActivity) : Host {
        override fun setShown(shown: Boolean): Boolean = activity.setShown(shown)
        override fun remove() = activity.release()
    }

    /** What [openIn] hands back: the dashboard is up, or one of two reasons it is not. */
    sealed interface InActivity {
        /** In it, running. */
        data object Up : InActivity

        /** The page could not run at all: there is no WebView on this head unit. */
        data class PageCannotRun(val why: String) : InActivity

        /** The activity cannot hold it right now. */
        data class ActivityCannotHold(val why: String) : InActivity
    }

    /** What the page and the map views report back. */
    interface Events : ClusterWebView.Events {
        /** The surface of a map view that is still current went away. */
        fun onMapSurfaceLost()
    }

    private val main = Handler(Looper.getMainLooper())
    private var host: Host? = null
    private var root: FrameLayout? = null
    private var webView: WebView? = null

    /** The map views by token: surface events are checked against the token they were asked for. */
    private val maps = LinkedHashMap<Long, MapView>()

    /** Where the map views are placed. */
    private var mapRegion: PanelRect? = null

    /** How many frames the map views have drawn. */
    var mapFrames: Long = 0
        private set

    /** The asks the page has made and not been answered, so the window going away can answer them. */
    private val waiting = LinkedHashSet<Waiting>()

    /**
     * Shows the dashboard occupying [window] as an overlay window on display [displayId], added hidden
     * (zero alpha), and loads [url] in it. Whatever was open before is closed first.
     *
     * @return null when the window went up, or why it did not
     */
    fun open(displayId: Int, window: PanelRect, url: String): String? {
        close()
        val display = context.getSystemService(DisplayManager::class.java)?.getDisplay(displayId)
            ?: return "display $displayId is not visible to the dashboard's process"
        // A context made for this display makes the window manager below add windows to that
        // display, not the default one.
        val overlay = context.createDisplayContext(display)
        val wm = overlay.getSystemService(WindowManager::class.java)
            ?: return "no window manager for display $displayId"
        val page = ClusterWebView.create(overlay, events)
            ?: return "there is no WebView on this head unit"
        val frame = FrameLayout(overlay).apply {
            setBackgroundColor(ROOT_BACKGROUND)
            addView(page, FrameLayout.LayoutParams(window.width, window.height))
        }
        // The window is added at alpha 0, so nothing shows until setShown(true). NOT_FOCUSABLE
        // keeps key input away from it, and LAYOUT_NO_LIMITS lets it sit at the given offsets even
        // past the screen's edges.
        val lp = WindowManager.LayoutParams(
            window.width, window.height,
            window.left, window.top,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            PixelFormat.TRANSLUCENT,
        ).apply {
            // With top-start gravity, the x and y above are offsets from the display's top-left
            // corner.
            gravity = Gravity.TOP or Gravity.START
            title = WINDOW_TITLE
            alpha = HIDDEN
        }
        val added = runCatching {
            wm.addView(frame, lp)
        }.onFailure {
            Log.w(TAG, "could not add the dashboard window", it)
            // The fields are set only after a successful add, so on failure host stays null and
            // the built page is destroyed here.
            page.destroy()
        }
        if (added.isFailure) {
            return "the window could not be added to display $displayId: ${
                added.exceptionOrNull()?.javaClass?.simpleName
            }"
        }
        host = OverlayHost(wm, frame, lp)
        root = frame
        webView = page
        page.loadUrl(url)
        return null
    }

    /**
     * Shows the dashboard occupying [window] in the dashboard's own activity and loads [url] in it.
     * Whatever was open before is closed first.
     *
     * @return [InActivity.Up], or why not: the page cannot run here at all, or the activity cannot
     *         hold it right now
     */
    fun openIn(activity: DashboardActivity, window: PanelRect, url: String): InActivity {
        close()
        if (!activity.canHold) return InActivity.ActivityCannotHold("the dashboard's activity is already going")
        val page = ClusterWebView.create(activity, events)
            ?: return InActivity.PageCannotRun("there is no WebView on this head unit")
        val frame = FrameLayout(activity).apply {
            setBackgroundColor(ROOT_BACKGROUND)
            addView(page, FrameLayout.LayoutParams(window.width, window.height))
        }
        val reason = activity.hold(frame)
        if (reason != null) {
            // Nothing went up, so the page built for it is destroyed.
            page.destroy()
            return InActivity.ActivityCannotHold(reason)
        }
        host = ActivityHost(activity)
        root = frame
        webView = page
        page.loadUrl(url)
        return InActivity.Up
    }

    /**
     * Adds a map view behind the page, sized and scaled to [region] (dash display px), and hands its
     * surface to [onSurface] once, or null when there is no window or no surface came within [timeoutMs].
     *
     * @param token     names the map view, so surface events can be checked against the current one
     * @param bufferWidth,bufferHeight the decoded frames size: the picture is scaled to cover the region
     */
    fun openMap(
        token: Long,
        region: PanelRect,
        bufferWidth: Int,
        bufferHeight: Int,
        timeoutMs: Long,
        onSurface: (Surface?) -> Unit,
    ) {
        val frame = root
        if (frame == null) {
            onSurface(null)
            return
        }
        val textureView = TextureView(frame.context).apply { isOpaque = false }
        val map = MapView(textureView, bufferWidth, bufferHeight)
        // The region is stored in the field, not captured, so a moveMap that lands before the
        // surface arrives is what place() uses.
        mapRegion = region
        var answered = false

        // The surface, or null on giving up, is handed over only once.
        fun answer(surface: Surface?) {
            if (answered) return
            answered = true
            onSurface(surface)
        }

        val giveUp = Runnable {
            if (!answered) {
                Log.w(TAG, "the map's view produced no surface within $timeoutMs ms")
                if (maps[token] === map) maps.remove(token)
                runCatching { frame.removeView(textureView) }
                answer(null)
            }
        }
        textureView.surfaceTextureListener = object : TextureListener {
            override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
                // The buffer is set to the decoded frame size, not the view's size, so the cover
                // scale in place() matches the picture.
                st.setDefaultBufferSize(map.bufferWidth, map.bufferHeight)
                val surface = Surface(st)
                map.surface = surface
                place(map, mapRegion)
                main.removeCallbacks(giveUp)
                answer(surface)
            }

            override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
                map.surface?.release()
                map.surface = null
                // Only a map that is still current is reported.
                if (root != null && maps[token] === map) events.onMapSurfaceLost()
                return true // the view releases the SurfaceTexture
            }

            override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
                // A size change is answered by setting the frame size again, so the buffer keeps
                // the decoder's size rather than the view's.
                st.setDefaultBufferSize(map.bufferWidth, map.bufferHeight)
            }

            override fun onSurfaceTextureUpdated(st: SurfaceTexture) {
                mapFrames++
            }
        }
        // Registered before the view is added, so a destroyed callback can tell this map is
        // current. A later openMap with the same token makes this one stale.
        maps[token] = map
        // Added below the page.
        frame.addView(textureView, 0, layoutFor(region))
        main.postDelayed(giveUp, timeoutMs)
    }

    /**
     * Positions the map's view in [region] and scales its picture to cover it; with no usable region
     * the view is made invisible.
     */
    private fun place(view: MapView, region: PanelRect?) {
        val v = view.view
        // A missing region, or one with zero or negative size, hides the view instead of laying it
        // out at that size.
        if (region == null || region.width <= 0 || region.height <= 0) {
            v.visibility = View.INVISIBLE
            return
        }
        v.visibility = View.VISIBLE
        v.layoutParams = layoutFor(region)
        val (sx, sy) = DashboardGeometry.coverScale(view.bufferWidth, view.bufferHeight, region.width, region.height)
        // Scaling about the region's centre means any overflow from covering is cropped evenly on
        // both sides.
        v.setTransform(Matrix().apply { setScale(sx, sy, region.width / 2f, region.height / 2f) })
    }

    private fun layoutFor(region: PanelRect): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(region.width, region.height).apply {
            leftMargin = region.left
            topMargin = region.top
        }

    /** Answers asks the page will never answer, and forgets the surfaces it held, with the host that held them. */
    fun close() {
        // The fields are cleared before teardown, so callbacks during it see no window.
        // onMapSurfaceLost is not reported, and evaluate answers null.
        val have = host
        val frame = root
        val page = webView
        host = null
        root = null
        webView = null
        // Pending asks get null before the page is destroyed, so every caller hears back exactly
        // once.
        answerWaitingWithNoPage()
        if (have != null && frame != null) have.remove()
        runCatching { page?.destroy() }
        // Only the surfaces are released here. Their views go with the frame, which the host has
        // already taken back.
        for (map in maps.values) map.surface?.release()
        maps.clear()
        mapRegion = null
    }

    /** Takes one map's view back and releases its surface. */
    fun closeMap(token: Long) {
        // The map is dropped from the registry before its view is removed, so the destroyed
        // callback treats it as stale and reports no loss.
        val map = maps.remove(token) ?: return
        runCatching { root?.removeView(map.view) }
        map.surface?.release()
        map.surface = null
    }

    /** Takes the page back and declines the asks it cannot answer any more, without touching the window. */
    fun dropPage() {
        val page = webView ?: return
        // The field is cleared first, so an evaluate from inside an answered callback sees no page
        // and gets null straight away.
        webView = null
        answerWaitingWithNoPage()
        runCatching { root?.removeView(page) }
        runCatching { page.destroy() }
    }

    /**
     * Runs [script] on the page and hands what its last expression evaluated to, as JSON, to [onResult],
     * or null when there is no page or the page goes away first.
     */
    fun evaluate(script: String, onResult: ((String?) -> Unit)?) {
        val page = webView
        if (page == null) {
            onResult?.invoke(null)
            return
        }
        // Without a callback nothing is tracked, because there is nobody to answer when the page
        // goes away.
        if (onResult == null) {
            page.evaluateJavascript(script, null)
            return
        }
        val waiting = Waiting(onResult)
        this.waiting += waiting
        page.evaluateJavascript(script) { result ->
            this.waiting -= waiting
            // If close() or dropPage() already answered null, deliver ignores this late result.
            waiting.deliver(result)
        }
    }

    /** The frame holding the page. */
    val rootView: View? get() = root

    /** How the dashboard is shown. See [Host]. */
    fun setShown(shown: Boolean): Boolean {
        val have = host ?: return false
        // A host without a frame is treated as not open.
        if (root == null) return false
        return have.setShown(shown)
    }

    /** Moves the map views to [region]. */
    fun moveMap(region: PanelRect?) {
        mapRegion = region
        for (map in maps.values) place(map, region)
    }

    /** Shows or hides the page. */
    fun setPageVisible(visible: Boolean) {
        // INVISIBLE keeps the page's layout space, so the map views behind it do not move.
        webView?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    private fun answerWaitingWithNoPage() {
        // The asks are copied and cleared before delivering, so a callback that calls evaluate
        // again does not change the set being walked. Its new ask stays pending.
        val unanswered = waiting.toList()
        waiting.clear()
        for (ask in unanswered) ask.deliver(null)
    }

    /** A map video view and the size of its buffer. */
    class MapView(
        val view: TextureView,
        val bufferWidth: Int,
        val bufferHeight: Int,
    ) {
        var surface: Surface? = null
    }

    /** An evaluation's ask, by identity: the answer can arrive only once. */
    class Waiting(private val onResult: (String?) -> Unit) {
        /**
         * Guards against the double answer between a page result and a teardown that declines the
         * same ask.
         */
        private var done = false
        fun deliver(result: String?) {
            if (done) return
            done = true
            onResult(result)
        }
    }

    companion object {
        private const val TAG = "LandaRex.dashboard"

        private const val WINDOW_TITLE = "landarex-dashboard"

        /** The frame's background. */
        const val ROOT_BACKGROUND = Color.BLACK

        /** Window alpha when hidden. */
        private const val HIDDEN = 0f

        /** Window alpha when shown. */
        private const val SHOWN = 1f
    }
}

private typealias TextureListener = TextureView.SurfaceTextureListener
