package dev.landarex.cluster

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.accessibility.AccessibilityEvent
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.core.cluster.KeyDecision
import dev.landarex.core.licence.GatedEntry
import dev.landarex.core.start.StartSignal
import dev.landarex.licence.LicenceGate
import dev.landarex.service.ProcessLifetime
import dev.landarex.translate.TranslationFeature
import dev.landarex.voice.VoiceController
import dev.landarex.voice.VoiceKeyServiceHost
import dev.landarex.voice.pressTimesOf
import javax.inject.Inject

/**
 * The wheel-key host. Once the licence gate allows it, the cluster controller, voice and
 * translation are wired to this service; key events go to the cluster first and, when it
 * passes them, to voice.
 */
@AndroidEntryPoint
class ClusterKeyService : Hilt_ClusterKeyService() {
    /**
     * Hilt injects these fields in onCreate, before the system calls onServiceConnected.
     */
    @Inject
    lateinit var controller: ClusterController

    @Inject
    lateinit var translationLazy: Lazy<TranslationFeature>

    @Inject
    lateinit var voiceLazy: Lazy<VoiceController>

    @Inject
    lateinit var lifetime: ProcessLifetime

    @Inject
    lateinit var gate: LicenceGate

    /** True once this run actually wired the feature pipelines to the service. */
    @Volatile private var featuresConnected = false

    /** Whether the system has bound this service; a deferred connect only proceeds while bound. */
    @Volatile private var bound = false

    /**
     * The gate callback posts its deferred connect here, so wiring runs on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())

    override fun onServiceConnected() {
        super.onServiceConnected()
        lifetime.claim(StartSignal.SYSTEM_BOUND_SERVICE)
        // Set before the gate check so a connect posted from whenOpen sees the bound state.
        bound = true
        // If the run is already licensed wire the features now, else once the gate opens — posted to
        // main and only if the service is still bound and not yet wired.
        if (gate.allows(GatedEntry.KEY_SERVICE_FEATURES)) {
            connectFeatures()
        } else {
            gate.whenOpen { main.post { if (bound && !featuresConnected) connectFeatures() } }
        }
    }

    /** Wires the cluster controller, the voice key-service host, voice and translation to this live service. */
    private fun connectFeatures() {
        featuresConnected = true
        controller.onKeyServiceConnected()
        VoiceKeyServiceHost.connected(this)
        voiceLazy.get().onKeyServiceConnected()
        translationLazy.get().onServiceConnected(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (!featuresConnected) return
        translationLazy.get().onAccessibilityEvent(event, this)
    }

    override fun onInterrupt() {}

    override fun onKeyEvent(event: KeyEvent?): Boolean {
        // Returning false leaves the key to the system until the features are wired.
        if (!featuresConnected) return false
        event ?: return false
        val down = event.action == KeyEvent.ACTION_DOWN
        // The cluster sees each key first; a key it passes falls to voice.
        if (controller.onKey(event.keyCode, down) != KeyDecision.PASS) return true
        return voiceLazy.get().onWheelKey(event.keyCode, down, pressTimesOf(event))
    }

    override fun onUnbind(intent: Intent?): Boolean {
        bound = false
        // Only pipelines this run wired are told of the disconnect.
        if (featuresConnected) {
            controller.onKeyServiceDisconnected()
            translationLazy.get().onServiceDisconnected(this)
        }
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        bound = false
        // The voice host is released even when the features were never wired.
        VoiceKeyServiceHost.gone(this)
        if (featuresConnected) {
            controller.onKeyServiceDisconnected()
            translationLazy.get().onServiceDisconnected(this)
        }
        // Cleared so a connect still queued on main after destruction does nothing.
        featuresConnected = false
        super.onDestroy()
    }
}
