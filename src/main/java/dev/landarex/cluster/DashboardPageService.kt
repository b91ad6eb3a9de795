/*
 * A bound service that runs in the `:cluster` process and shows a web dashboard on a panel for the
 * app that binds to it. Each binder call arrives on a binder thread and is posted to the main
 * looper, so `window`, `client`, `clientBinder` and `inActivity` are only touched there. An open
 * call either builds a `DashboardWindow` straight away, or waits through `DashboardActivityBridge`
 * for a `DashboardActivity` to host it. Either way it links to the app's binder and then answers
 * through the client with `opened` or `hostGone`. While a window exists, map frames go to the app
 * once a second, and window events are relayed as `pageGone` or `surfaceLost`.
 */
package dev.landarex.cluster

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.RemoteException
import android.util.Log
import android.webkit.WebView
import dev.landarex.core.cluster.PanelRect
import dev.landarex.debug.DashboardDebug

/**
 * The bound service of the page process (`:cluster`).
 *
 * A bind that came through the licence gate gets an [IDashboardPage]; the app
 * hands over its [IDashboardPageClient], the page builds a [DashboardWindow],
 * and tells the app what happened through that client.
 */
class DashboardPageService : Service() {

    /**
     * Every binder method posts here, which keeps the calls in arrival order and keeps them off
     * each other's toes.
     */
    internal val main = Handler(Looper.getMainLooper())

    /** The window on the panel, while there is one. */
    private var window: DashboardWindow? = null

    /** `true` while the page waits for, or is hosted in, a [DashboardActivity]. */
    private var inActivity = false
    /**
     * `closeWindow` leaves this set, so answers to calls that come after a close still reach the
     * last client until the next open replaces it.
     */
    private var client: IDashboardPageClient? = null

    /**
     * The app's binder, watched so that the dashboard leaves the panel when the
     * app's process goes away.
     */
    private var clientBinder: IBinder? = null
    /**
     * Death notices arrive on a binder thread, so the cleanup is posted to the main thread first.
     * The page's own process is then ended as well.
     */
    private val appGone = IBinder.DeathRecipient {
        main.post {
            Log.w(TAG, "the app's process went away; taking the dashboard off the panel")
            closeWindow()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }

    /**
     * Reschedules itself every `FRAMES_EVERY_MS` for as long as a window exists. A failed send is
     * only logged, but a missing window ends the loop because it returns before reposting.
     */
    private val reportFrames = object : Runnable {
        override fun run() {
            val w = window ?: return
            try {
                client?.mapFrames(w.mapFrames)
            } catch (e: RemoteException) {
                Log.w(TAG, "could not reach the app", e)
            }
            main.postDelayed(this, FRAMES_EVERY_MS)
        }
    }

    /**
     * Only an intent carrying the exact marker that `bindIntent` puts gets the binder; any other
     * bind gets `null`.
     */
    override fun onBind(intent: Intent): IBinder? =
        if (intent.getStringExtra(EXTRA_GATED_ENTRY) == "CLUSTER_DASHBOARD") binder
        else {
            Log.w(TAG, "a bind that did not come through the licence gate; no page")
            null
        }

    /**
     * Returning `false` asks for no `onRebind`, and the window comes down when the binding ends.
     */
    override fun onUnbind(intent: Intent): Boolean {
        closeWindow()
        return false
    }

    override fun onDestroy() {
        closeWindow()
        super.onDestroy()
    }

    /** Take the dashboard off the panel and forget the relationship. */
    private fun closeWindow() {
        // Removed first so that a pending frame report cannot run against a closing window.
        main.removeCallbacks(reportFrames)
        // Set only by `doOpenInActivity`, so the bridge is told to stop waiting just when an
        // activity host was expected.
        if (inActivity) {
            inActivity = false
            DashboardActivityBridge.stopWaiting()
        }
        window?.close()
        window = null
        // Any exception from unlinking is swallowed, so a close still finishes.
        clientBinder?.let { runCatching { it.unlinkToDeath(appGone, 0) } }
        clientBinder = null
    }

    private val binder = object : IDashboardPage.Stub() {

        // Width and height become the far edges; for example x=10, y=20, width=300, height=200
        // gives PanelRect(10, 20, 310, 220).
        override fun open(client: IDashboardPageClient, displayId: Int, x: Int, y: Int, width: Int, height: Int, url: String) {
            main.post { doOpen(client, displayId, PanelRect(x, y, x + width, y + height), url) }
        }

        override fun openInActivity(client: IDashboardPageClient, displayId: Int, x: Int, y: Int, width: Int, height: Int, url: String) {
            main.post { doOpenInActivity(client, displayId, PanelRect(x, y, x + width, y + height), url) }
        }

        // A negative `callId` means no answer is wanted. Otherwise the app always gets `answered`:
        // `null` when there is no window, or else the JSON the window hands back.
        override fun evaluate(callId: Long, script: String) {
            main.post {
                val w = window
                if (callId < 0) {
                    w?.evaluate(script, null)
                } else if (w == null) {
                    try { client?.answered(callId, null) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                } else {
                    w.evaluate(script) { json ->
                        try { client?.answered(callId, json) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                    }
                }
            }
        }

        // Acknowledged even when there is no window to change.
        override fun setPageVisible(callId: Long, shown: Boolean) {
            main.post {
                window?.setPageVisible(shown)
                try { client?.acked(callId) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
            }
        }

        // With no window, `window?.setShown` yields `null`, which is not `true`, so no
        // acknowledgement goes out.
        override fun setWindowShown(callId: Long, shown: Boolean) {
            main.post {
                // Acknowledged only when the window took the change.
                if (window?.setShown(shown) == true) {
                    try { client?.acked(callId) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                }
            }
        }

        override fun openMap(callId: Long, left: Int, top: Int, right: Int, bottom: Int, pixelWidth: Int, pixelHeight: Int) {
            main.post {
                val w = window
                if (w == null) {
                    // No window to hold the map: the app still gets an answer.
                    try { client?.mapSurface(callId, null) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                    return@post
                }
                // The window gets `MAP_SURFACE_MS` to produce the surface, and whatever token it
                // hands back goes to the app under the same `callId`.
                w.openMap(
                    callId, PanelRect(left, top, right, bottom),
                    pixelWidth, pixelHeight, MAP_SURFACE_MS,
                ) { token ->
                    try { client?.mapSurface(callId, token) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                }
            }
        }

        // Neither moving nor closing the map is acknowledged, and both do nothing without a
        // window.
        override fun moveMap(left: Int, top: Int, right: Int, bottom: Int) {
            main.post {
                window?.moveMap(PanelRect(left, top, right, bottom))
            }
        }

        override fun closeMap(mapId: Long) {
            main.post { window?.closeMap(mapId) }
        }

        override fun close() {
            main.post { closeWindow() }
        }
    }

    /**
     * Opening again replaces any earlier window and client, because `closeWindow` runs first.
     */
    private fun doOpen(client: IDashboardPageClient, displayId: Int, rect: PanelRect, url: String) {
        closeWindow()
        this@DashboardPageService.client = client
        client.asBinder().let {
            runCatching { it.linkToDeath(appGone, 0) }
            clientBinder = it
        }

        val w = DashboardWindow(this, events)
        // `null` means success; otherwise the returned text goes to the app as the reason.
        var problem = w.open(displayId, rect, url)
        if (problem == null) {
            window = w
            main.postDelayed(reportFrames, FRAMES_EVERY_MS)
            DashboardDebug.installInPage(this) { window?.rootView }
        }

        // `opened` goes out even when the window did not.
        try {
            client.opened(android.os.Process.myPid(), problem == null, problem)
        } catch (e: RemoteException) {
            Log.w(TAG, "could not reach the app", e)
        }
    }

    /**
     * Nothing is answered here; the reply waits until the bridge reports an attached activity or a
     * lost host.
     */
    private fun doOpenInActivity(client: IDashboardPageClient, displayId: Int, rect: PanelRect, url: String) {
        closeWindow()
        this@DashboardPageService.client = client
        client.asBinder().let {
            runCatching { it.linkToDeath(appGone, 0) }
            clientBinder = it
        }
        // Set before `expect`, so a close that comes while waiting still calls `stopWaiting`.
        inActivity = true

        DashboardActivityBridge.expect(object : DashboardActivityBridge.Waiter {
            override fun attached(activity: DashboardActivity) {
                // A non-null result means the activity cannot take the panel at this size. The
                // activity is released and the app hears `hostGone`, not `opened`.
                activity.landingProblem(displayId, rect.width, rect.height)?.let { why ->
                    Log.w(TAG, why)
                    activity.release()
                    DashboardActivityBridge.stopWaiting()
                    try { this@DashboardPageService.client?.hostGone(why) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                    return
                }
                val w = DashboardWindow(this@DashboardPageService, events)

                when (val outcome = w.openIn(activity, rect, url)) {
                    DashboardWindow.InActivity.Up -> {
                        window = w
                        activity.keepOnPanel(displayId, rect.width, rect.height)
                        main.postDelayed(reportFrames, FRAMES_EVERY_MS)
                        DashboardDebug.installInPage(this@DashboardPageService) { window?.rootView }
                        // The answer goes out only once the window and the port are in place.
                        try {
                            this@DashboardPageService.client?.opened(android.os.Process.myPid(), true, null)
                        } catch (e: RemoteException) {
                            Log.w(TAG, "could not reach the app", e)
                        }
                    }
                    is DashboardWindow.InActivity.ActivityCannotHold -> {
                        Log.w(TAG, outcome.why)
                        activity.release()
                        DashboardActivityBridge.stopWaiting()
                        try { this@DashboardPageService.client?.hostGone(outcome.why) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
                    }
                    is DashboardWindow.InActivity.PageCannotRun -> {
                        activity.release()
                        try {
                            this@DashboardPageService.client?.opened(android.os.Process.myPid(), false, outcome.why)
                        } catch (e: RemoteException) {
                            Log.w(TAG, "could not reach the app", e)
                        }
                    }
                }
            }

            // Drops the window and stops frame reports but leaves `inActivity` set, so a later
            // `closeWindow` still tells the bridge to stop waiting.
            override fun gone(evidence: String) {
                Log.w(TAG, evidence)
                main.removeCallbacks(reportFrames)
                window?.close()
                window = null
                try { this@DashboardPageService.client?.hostGone(evidence) } catch (e: RemoteException) { Log.w(TAG, "could not reach the app", e) }
            }
        })
    }

    private val events = object : DashboardWindow.Events {
        // The page is dropped from the window, and the app hears whether the renderer crashed or
        // the system stopped it.
        override fun onRendererGone(crashed: Boolean) {
            window?.dropPage()
            try {
                client?.pageGone(
                    if (crashed) "the page's renderer crashed" else "the system stopped the page's renderer",
                )
            } catch (e: RemoteException) {
                Log.w(TAG, "could not reach the app", e)
            }
        }

        override fun onPageFailed(evidence: String) {
            try {
                client?.pageGone(evidence)
            } catch (e: RemoteException) {
                Log.w(TAG, "could not reach the app", e)
            }
        }

        override fun onMapSurfaceLost() {
            try {
                client?.surfaceLost()
            } catch (e: RemoteException) {
                Log.w(TAG, "could not reach the app", e)
            }
        }
    }

    companion object {
        const val PROCESS_SUFFIX = ":cluster"

        /** Marks a bind that came through the licence gate. */
        private const val EXTRA_GATED_ENTRY = "dev.landarex.cluster.GATED_ENTRY"

        private const val TAG = "LandaRex.dashboard"

        /** How often the window's map frames are reported to the app. */
        private const val FRAMES_EVERY_MS = 1000L

        /** How long the window is given to produce a map surface. */
        private const val MAP_SURFACE_MS = 3_000L

        private const val DATA_SUFFIX = "cluster"

        /**
         * True when this process's name ends with `:cluster`. It reads the process name through
         * `Application.getProcessName`.
         */
        fun isPageProcess(app: Application): Boolean =
            Application.getProcessName().endsWith(PROCESS_SUFFIX)

        /** Choose this process's own WebView data directory. Must precede `WebView` creation. */
        fun onPageProcessStart() {
            // WebView rejects a new suffix once it is already in use in the process, so a late
            // call is logged rather than thrown. The separate suffix keeps this process's WebView
            // data apart from other processes of the app.
            val error = runCatching { WebView.setDataDirectorySuffix(DATA_SUFFIX) }.exceptionOrNull()
            if (error != null) Log.w(TAG, "could not set the page process's WebView data directory", error)
        }

        /** The intent that binds to the page service through the licence gate. */
        fun bindIntent(context: Context): Intent =
            Intent(context, DashboardPageService::class.java)
                .putExtra(EXTRA_GATED_ENTRY, "CLUSTER_DASHBOARD")
    }
}
