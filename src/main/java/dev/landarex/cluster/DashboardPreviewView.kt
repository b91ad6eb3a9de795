package dev.landarex.cluster

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout

import dagger.hilt.android.EntryPointAccessors

import dev.landarex.core.cluster.DashboardDerivation
import dev.landarex.core.cluster.DashboardGeometry
import dev.landarex.core.cluster.DashboardModel
import dev.landarex.core.cluster.DashboardScales
import dev.landarex.core.cluster.DashboardSettings
import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.MapRect
import dev.landarex.core.cluster.PowerHistory
import dev.landarex.core.cluster.RuntimeCalls
import dev.landarex.core.cluster.ThemeCatalogue
import dev.landarex.core.licence.GatedEntry
import dev.landarex.licence.LicenceGateEntryPoint

/**
 * Paints one catalogue theme in the cluster runtime page, on the phone's own
 * screen, fed from the preview sample of the dashboard feed.
 *
 * The page is only loaded when the licence gate allows the dashboard preview.
 * A stand-in map is drawn under the page wherever the selected theme has a map rect.
 */
class DashboardPreviewView(
    context: Context,
    private val host: DashboardHost,
    private val feed: DashboardFeed,
) : FrameLayout(context) {

    private val map = MapStandIn(context)
    private var web: WebView? = null

    private val handler = Handler(Looper.getMainLooper())
    private var running = false
    private var mode: DriveLook = DriveLook.DEFAULT
    private var settings: DashboardSettings = DashboardSettings()
    private var scales: DashboardScales = DashboardScales.DEFAULT
    private var catalogue: ThemeCatalogue? = null
    private var mounted: String? = null
    private var mapShown = false

    private val derivation = DashboardDerivation(PowerHistory())

    init {
        addView(map, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val allowed = runCatching {
            EntryPointAccessors.fromApplication(context.applicationContext, LicenceGateEntryPoint::class.java)
                .licenceGate()
                .allows(GatedEntry.DASHBOARD_PREVIEW)
        }.getOrDefault(false)
        // Without a page, web stays null, so the tick loop and remounts return at once.
        if (allowed) loadPage(context)
    }

    private fun loadPage(context: Context) {
        // A null from create also leaves the view without a page.
        val page = ClusterWebView.create(
            context,
            object : ClusterWebView.Events {
                override fun onRendererGone(crashed: Boolean) {
                    // Drop a page whose renderer went away; only the preview is lost.
                    web?.let { removeView(it); it.destroy() }
                    web = null
                }

                // Load failures are ignored; the preview just stays blank.
                override fun onPageFailed(evidence: String) = Unit
            },
        ) ?: return
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        page.loadUrl(ClusterWebView.runtimeUrl(context))
        web = page
    }

    private fun mountIfChanged() {
        val page = web ?: return
        val cat = catalogue ?: return
        val theme = cat.resolve(settings.lookFor(mode).themeId) ?: return
        val palette = cat.paletteFor(settings, mode)
        val lang = host.pageLang()
        val config = host.configFor(scales)
        // Holds every input to the select call, so any change to one of them forces a remount.
        val stamp = "${theme.id}|$palette|$mode|$lang|$config"
        // Only remount when something the page is selected with has changed.
        if (stamp == mounted) return
        // Recorded before the page answers, so the same selection is not sent again while the call
        // is pending.
        mounted = stamp
        derivation.mounted()
        page.evaluateJavascript(
            RuntimeCalls.select(theme.id, palette, mode, lang, config),
        ) { result ->
            val mapRect = DashboardCatalogueJson.selected(result).mapRect
            map.region = mapRect
            map.accent = palette.accent
            mapShown = mapRect != null
        }
    }

    private fun step() {
        val page = web ?: return
        val theme = catalogue
        if (theme == null) {
            // Ask the page for its catalogue until the runtime is ready.
            page.evaluateJavascript(
                "JSON.stringify(window.ClusterRuntime && ClusterRuntime.ready ? ClusterRuntime.catalogue() : null)",
            ) { result ->
                val cat = DashboardCatalogueJson.catalogue(result) ?: return@evaluateJavascript
                // Once set, the catalogue is kept, so the page is polled for it only until the
                // first reply parses.
                catalogue = cat
                host.offerCatalogue(cat)
                // Mount now, since show() may have run before any catalogue existed and returned
                // early.
                mountIfChanged()
            }
            return
        }

        // One monotonic time serves the sample, the model and the derivation, so all three agree.
        val now = SystemClock.elapsedRealtime()
        val data = DashboardModel.build(
            feed.previewSample(now).readings,
            mode,
            now,
            host.clock(),
            host.pageLang(),
        )
        val payload = derivation.derive(data, now, mapShown)
        // The update's result is not read.
        page.evaluateJavascript(RuntimeCalls.update(payload), null)
    }

    /** Stops the loop and drops the page; a reopened view rebuilds both. */
    fun destroy() {
        // Cleared first, so a tick already running cannot post itself again.
        running = false
        handler.removeCallbacks(tick)
        web?.let { removeView(it); it.destroy() }
        web = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Starts the loop; each tick reposts itself after 100 ms, about ten steps a second.
        running = true
        handler.post(tick)
    }

    override fun onDetachedFromWindow() {
        // Stops the loop, so a detached view neither polls nor updates its page.
        running = false
        handler.removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    /** Sets what the preview paints from; the next frame shows it. */
    fun show(mode: DriveLook, settings: DashboardSettings, scales: DashboardScales = DashboardScales.DEFAULT) {
        this.mode = mode
        this.settings = settings
        this.scales = scales
        // Takes effect now only once page and catalogue exist; before that, the catalogue's
        // arrival mounts it.
        mountIfChanged()
    }

    /**
     * A flat field with a street grid under one route stroke, drawn in the
     * theme's map rect measured over this view. It stands in for a map.
     */
    class MapStandIn(context: Context) : View(context) {
        var region: MapRect? = null
            set(value) {
                field = value
                // Redraw so a new rect or accent shows without waiting for another cause.
                invalidate()
            }

        var accent: String = "#3B82F6"
            set(value) {
                field = value
                invalidate()
            }

        private val ground = Paint().apply { color = GROUND }
        private val street = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = STREET
            strokeWidth = STREET_WIDTH
            style = Paint.Style.STROKE
        }
        private val path = Path()
        private val route = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = ROUTE_WIDTH
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }

        override fun onDraw(canvas: Canvas) {
            val rect = DashboardGeometry.onPanel(
                region ?: return,
                width,
                height,
            )
            canvas.drawRect(
                rect.left.toFloat(),
                rect.top.toFloat(),
                rect.right.toFloat(),
                rect.bottom.toFloat(),
                ground,
            )
            // Streets from the rect's own size, so the grid widens with it.
            val spacing = (rect.width / GRID).coerceAtLeast(1)
            // With width 300 and GRID 6 the spacing is 50 and lines fall at 25, 75 ... 275; the
            // floor of 1 keeps the loop finite when the rect is narrower than 6.
            var x = rect.left + spacing / 2
            while (x < rect.right) {
                canvas.drawLine(x.toFloat(), rect.top.toFloat(), x.toFloat(), rect.bottom.toFloat(), street)
                x += spacing
            }
            // Rows reuse the width-based spacing, so the grid stays square whatever the height.
            var y = rect.top + spacing / 2
            while (y < rect.bottom) {
                canvas.drawLine(rect.left.toFloat(), y.toFloat(), rect.right.toFloat(), y.toFloat(), street)
                y += spacing
            }
            // The route in the theme's accent, or the street colour when the accent does not parse.
            route.color = runCatching { Color.parseColor(accent) }.getOrDefault(STREET)
            // One path reused on every frame, so the previous route must be cleared.
            path.reset()
            // In a rect 200 high with top 0, the route rises from y 184 to 110, jogs right to 72%
            // of the width, then up to y 20.
            path.moveTo(rect.left + rect.width * 0.5f, rect.bottom - rect.height * 0.08f)
            path.lineTo(rect.left + rect.width * 0.5f, rect.top + rect.height * 0.55f)
            path.lineTo(rect.left + rect.width * 0.72f, rect.top + rect.height * 0.35f)
            path.lineTo(rect.left + rect.width * 0.72f, rect.top + rect.height * 0.1f)
            canvas.drawPath(path, route)
        }

        private companion object {
            const val GROUND = 0xFF1B2230.toInt()
            const val STREET = 0xFF2E3A4D.toInt()
            const val GRID = 6
            const val STREET_WIDTH = 3f
            const val ROUTE_WIDTH = 7f
        }
    }

    private val tick = object : Runnable {
        override fun run() {
            // A tick already posted when the loop stopped ends here without reposting.
            if (!running) return
            step()
            handler.postDelayed(this, 100L)
        }
    }
}
