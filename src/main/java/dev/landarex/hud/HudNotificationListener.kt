package dev.landarex.hud

import android.app.Notification
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import android.widget.TextView
import dev.landarex.core.hud.GuidanceNumbers
import dev.landarex.core.hud.GuidanceSourceKind
import dev.landarex.core.hud.GuidanceStore
import dev.landarex.core.hud.GuidanceUpdate
import dev.landarex.core.hud.RoundaboutExit
import dev.landarex.core.licence.GatedEntry
import dev.landarex.licence.LicenceGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.inject.Inject

/**
 * Reads turn guidance (manoeuvre, roundabout exit, distance) from the
 * notifications of configured guidance-source apps and feeds it to the
 * [GuidanceStore].
 *
 * Nothing is read unless guidance reading is wanted and the licence gate
 * allows HUD guidance; extras are only read for packages on the
 * guidance-source list.
 */
class HudNotificationListener : Hilt_HudNotificationListener() {

    @Inject lateinit var store: GuidanceStore
    @Inject lateinit var gate: LicenceGate
    @Inject lateinit var config: HudSourceConfig

    /** Scope for the background layout reading below. */
    @Inject lateinit var scope: CoroutineScope

    private val main = Handler(Looper.getMainLooper())

    override fun onListenerConnected() {
        super.onListenerConnected()
        // This is a companion flag shared by every instance, and state() reports it.
        connected = true
    }

    override fun onListenerDisconnected() {
        connected = false
        super.onListenerDisconnected()
    }

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        // The gates are checked on every callback, so turning reading off takes effect without the
        // listener being unbound.
        if (!wanted) return
        if (!gate.allows(GatedEntry.HUD_GUIDANCE_READERS)) return
        if (!gate.features.value.hudGuidance || sbn == null) return
        val pkg = sbn.packageName
        if (!config.isGuidanceSource(pkg)) return
        val n = sbn.notification ?: return

        // Flat extras first; these are applied immediately.
        val fromExtras = parseExtras(n, pkg)
        // The extras update is applied at once. A layout update can arrive later with a later
        // timestamp and follow it.
        if (fromExtras.carriesSignal) store.apply(fromExtras, System.currentTimeMillis())

        // Then read the text of the notification's custom layout off the
        // calling thread.
        scope.launch {
            // Catches Throwable, so no failure from the layout path reaches the scope.
            try {
                val texts = inflatedTexts(n)
                if (texts.isEmpty()) return@launch
                val fromLayout = parseTexts(texts, pkg)
                if (fromLayout.carriesSignal) store.apply(fromLayout, System.currentTimeMillis())
            } catch (t: Throwable) {
                // An unreadable layout keeps the flat-extras signal rather
                // than crashing the listener.
                Log.d(TAG, "custom layout not readable: ${t.message}")
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        if (!wanted) return
        if (!gate.allows(GatedEntry.HUD_GUIDANCE_READERS)) return
        if (!gate.features.value.hudGuidance) return
        if (!config.isGuidanceSource(sbn?.packageName)) return
        store.noteNotificationRemoved(System.currentTimeMillis())
    }

    /** All TextView text in the notification's own layout, or empty. */
    private fun inflatedTexts(n: android.app.Notification): List<String> {
        // The detailed view wins; fall back through to the plain shade view.
        val layout = n.bigContentView ?: n.contentView ?: return emptyList()

        // The views are inflated on the main thread while this thread waits.
        val latch = CountDownLatch(1)
        var result: List<String> = emptyList()
        main.post {
            // The views are inflated into a throwaway host. Any failure yields an empty list, and
            // the finally block still releases the waiting thread.
            try {
                val host = FrameLayout(applicationContext)
                val view = layout.apply(applicationContext, host)
                result = buildList { collect(view, this) }
            } catch (_: Throwable) {
                result = emptyList()
            } finally {
                latch.countDown()
            }
        }
        // Bounded wait, so a stuck inflation cannot wedge the listener.
        latch.await(2_000L, TimeUnit.MILLISECONDS)
        return result
    }

    /**
     * Walks depth-first in child order and skips blank text. Views that are neither text nor
     * groups add nothing.
     */
    private fun collect(view: View?, into: MutableList<String>) {
        when (view) {
            null -> return
            is TextView -> view.text?.toString()?.takeIf { it.isNotBlank() }?.let(into::add)
            is android.view.ViewGroup -> for (i in 0 until view.childCount) collect(view.getChildAt(i), into)
            else -> return
        }
    }

    private fun parseExtras(n: android.app.Notification, source: String): GuidanceUpdate {
        val extras = n.extras ?: return GuidanceUpdate(source = GuidanceSourceKind.NOTIFICATION, sourcePackage = source)
        val texts = listOfNotNull(
            extras.getCharSequence(Notification.EXTRA_TITLE)?.toString(),
            extras.getCharSequence(Notification.EXTRA_TEXT)?.toString(),
            extras.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString(),
            extras.getCharSequence(Notification.EXTRA_BIG_TEXT)?.toString(),
        )
        return parseTexts(texts, source)
    }

    private fun parseTexts(texts: List<String>, source: String): GuidanceUpdate {
        // The texts are joined with spaces so that the phrase and exit matching can see text
        // spread over several lines.
        val blob = texts.joinToString(" ")

        // 1) Manoeuvre phrase, matched against the configured notification phrases (0 = no match).
        val phraseManoeuvre = config.overrides.notificationPhrases.match(blob)

        // 2) Exit ordinal. A phrase match of 13 together with an exit number
        //    becomes the roundabout manoeuvre for that exit.
        val exit = RoundaboutExit.parse(blob)
        val manoeuvre = when {
            // Without a parsed exit, a match of 13 passes through unchanged as the manoeuvre.
            phraseManoeuvre == 13 && exit != null ->
                RoundaboutExit.manoeuvreFor(exit)
            phraseManoeuvre != 0 -> phraseManoeuvre
            else -> null
        }

        // 3) Distance, only from the first line shaped as a number followed by a short unit.
        val distance = texts.firstNotNullOfOrNull { line ->
            val s = line.trim()
            // "350 m" and "1,2 km" match. "In 350 m" does not, because the line must start with a
            // digit. The shape test uses the trimmed line, but the untrimmed line is what gets
            // parsed.
            if (DISTANCE_SHAPED.matches(s)) GuidanceNumbers.distanceMetres(line) else null
        }
        return GuidanceUpdate(
            source = GuidanceSourceKind.NOTIFICATION,
            sourcePackage = source,
            manoeuvre = manoeuvre,
            roundaboutExit = exit,
            distanceMetres = distance,
        )
    }

    companion object {
        private const val TAG = "LandaRex.hud"

        /**
         * A line that is a digit-led number followed by a unit of one to three
         * Latin, Cyrillic or Armenian letters.
         */
        private val DISTANCE_SHAPED =
            Regex("^\\d[\\d .,\u00a0]*\\s*[a-zA-Z\u0430-\u044f\u0410-\u042f\u0561-\u0587]{1,3}$")

        /** True while the system has bound our NotificationListenerService. */
        @Volatile
        var connected: Boolean = false
            private set

        /** Whether guidance reading from notifications is wanted. */
        @Volatile
        var wanted: Boolean = false

        /** Human-readable binding state. */
        fun state(): String = when {
            // Not wanted is reported first, even when the listener is bound.
            !wanted -> "not requested"
            connected -> "bound"
            else -> "requested, not bound (grant not in force?)"
        }
    }
}
