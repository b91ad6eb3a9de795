package dev.landarex.service

import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.util.Log
import dagger.Lazy
import dagger.hilt.android.AndroidEntryPoint
import dev.landarex.car.CarHealthMonitor
import dev.landarex.cluster.ClusterController
import dev.landarex.core.cluster.KeepAliveOccasion
import dev.landarex.core.licence.GatedEntry
import dev.landarex.hud.HudFeature
import dev.landarex.licence.LicenceGate
import dev.landarex.sound.EngineSoundFeature
import dev.landarex.translate.TranslationFeature
import dev.landarex.voice.VoiceController
import dev.landarex.widget.WidgetFeature
import javax.inject.Inject

/**
 * The ignition-scoped foreground service, on the "ignition" channel. While it runs, the features
 * that live with the car are up: HUD, floating widget, engine sound, the car health reads, the
 * cluster's key filter, voice and translation. It runs only while the licence allows
 * [GatedEntry.IGNITION_SERVICE].
 */
@AndroidEntryPoint
class IgnitionService : Hilt_IgnitionService() {
    @Inject lateinit var hud: HudFeature
    @Inject lateinit var widget: WidgetFeature
    @Inject lateinit var engineSound: EngineSoundFeature
    @Inject lateinit var carHealth: CarHealthMonitor
    @Inject lateinit var cluster: ClusterController
    /** Lazy: voice and translation are built only when the service first asks for them. */
    @Inject lateinit var voiceLazy: Lazy<VoiceController>
    @Inject lateinit var translationLazy: Lazy<TranslationFeature>
    @Inject lateinit var gate: LicenceGate

    /** Whether the features were started by this instance, so onDestroy stops only what it started. */
    private var featuresUp = false

    override fun onCreate() {
        super.onCreate()
        // Foreground first: a service started with startForegroundService must call it in time,
        // even when it is about to stop itself.
        IgnitionNotification.ensureChannel(this)
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, IgnitionNotification.build(this),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE)
            } else {
                startForeground(NOTIFICATION_ID, IgnitionNotification.build(this))
            }
        } catch (e: Throwable) {
            Log.w(TAG, "could not go to the foreground", e)
        }
        if (!gate.allows(GatedEntry.IGNITION_SERVICE)) {
            Log.i(TAG, "not started: the licence is not active")
            stopSelf()
            return
        }
        startFeatures()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int =
        if (featuresUp) START_STICKY else START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        if (featuresUp) stopFeatures()
        super.onDestroy()
    }

    /** Each feature starts in its own try, so one that fails does not keep the others down. */
    private fun startFeatures() {
        featuresUp = true
        step("HUD") { hud.start() }
        step("widget") { widget.start() }
        step("engine sound") { engineSound.start() }
        step("car health") { carHealth.onServiceStarted() }
        step("cluster key filter") { cluster.keepKeyFilterAlive(KeepAliveOccasion.SERVICE_START) }
        step("voice") {
            val voice = voiceLazy.get()
            voice.keepKeyFilterAlive()
            voice.keepModelWarm()
        }
        step("translation") { translationLazy.get().start() }
        Log.i(TAG, "started")
    }

    private fun stopFeatures() {
        featuresUp = false
        step("HUD") { hud.stop() }
        step("widget") { widget.stop() }
        step("engine sound") { engineSound.stop() }
        step("translation") { translationLazy.get().stop() }
        Log.i(TAG, "stopped")
    }

    private inline fun step(what: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Throwable) {
            Log.w(TAG, "$what: ${e.javaClass.simpleName}", e)
        }
    }

    companion object {
        private const val TAG = "LandaRex.ignition"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            try {
                context.startForegroundService(Intent(context, IgnitionService::class.java))
            } catch (e: Throwable) {
                Log.w(TAG, "could not start the service", e)
            }
        }

        fun stop(context: Context) {
            context.stopService(Intent(context, IgnitionService::class.java))
        }
    }
}
