package dev.landarex.voice

import android.app.Notification
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import dev.landarex.R
import dev.landarex.service.IgnitionNotification

/**
 * a foreground service of the microphone type that keeps a voice session able to listen while the
 * app's activity is not in front. It stops itself after a fixed lifetime unless it is started again.
 */
class VoiceMicService : Service() {

  /** the state of when this service exists lives in its gate; this class owns only the OS calls. */
  companion object {
    private val gate = MicServiceGate()
    private const val TAG = "LandaRex.voice.mic"

    /** called when the service has gone to the foreground. */
    @Volatile var onPromoted: (() -> Unit)? = null

    /** called when the service could not go to the foreground. */
    @Volatile var onRefused: (() -> Unit)? = null

    private const val NOTIFICATION_ID = 22095

    /** how long the service lives without a further start before it stops itself. */
    private const val MAX_LIFETIME_MS = 90_000L

    /** starts the service; returns whether the system accepted the start. */
    fun start(context: Context): Boolean {
      // The gate hears of the start before the system call; a refused start is undone just below.
      gate.onStart()
      // startService returns null when the service was not started.
      val started = runCatching { context.startService(Intent(context, VoiceMicService::class.java)) != null }
        .onFailure { Log.w(TAG, "could not start the microphone service", it) }
        .getOrDefault(false)
      if (!started) gate.onStartRefused()  // a refused start will not create the service
      return started
    }

    /** stops the service, if the gate says there is one to stop. */
    fun stop(context: Context) {
      if (!gate.onStop()) return
      runCatching { context.stopService(Intent(context, VoiceMicService::class.java)) }
        .onFailure { Log.w(TAG, "could not stop the microphone service", it) }
    }

    /** whether the service is running in the foreground. */
    val inForeground: Boolean get() = gate.promoted
  }

  private val handler = Handler(Looper.getMainLooper())
  /**
   * Like stop(), the backstop tells the gate first, then stops the service.
   */
  private val backstop = Runnable { gate.onStop(); stopSelf() }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    // going to the foreground may be refused; that is logged and reported, and the session goes on
    // without it
    val promoted = runCatching {
      IgnitionNotification.ensureChannel(this)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        startForeground(NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE)
      } else {
        startForeground(NOTIFICATION_ID, notification())
      }
    }.onFailure {
      Log.w(
        TAG,
        "the microphone service could not go to the foreground; the session goes on without it",
        it,
      )
    }.isSuccess
    // Each listener runs inside runCatching, so one that throws cannot break onCreate.
    if (!promoted) runCatching { onRefused?.invoke() }
    val created = gate.onCreated(promoted)
    if (created) runCatching { onPromoted?.invoke() }
    // When the gate does not accept the creation, the service stops at once and no backstop is
    // posted.
    if (!created) { stopSelf(); return }
    handler.postDelayed(backstop, MAX_LIFETIME_MS)
  }

  override fun onDestroy() {
    // This drops a pending backstop so it cannot run after the service is gone.
    handler.removeCallbacksAndMessages(null)
    gate.onDestroyed()
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // a further start while in the foreground renews the lifetime
    if (gate.promoted) {
      // Removing the pending backstop first keeps only one queued, so the lifetime runs 90 s from
      // the latest start.
      handler.removeCallbacks(backstop)
      handler.postDelayed(backstop, MAX_LIFETIME_MS)
    }
    // NOT_STICKY: if the OS kills this, the service is not restarted by itself.
    return START_NOT_STICKY
  }

  private fun notification(): Notification =
    Notification.Builder(this, "ignition")
      .setSmallIcon(R.drawable.ic_service)
      .setContentTitle(getString(R.string.s_voice_service_title))
      .setContentText(getString(R.string.s_voice_service_text))
      .setCategory(Notification.CATEGORY_SERVICE)
      .setShowWhen(false)
      .setOngoing(true)
      .setLocalOnly(true)
      .build()
}
