package dev.landarex.licence

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.os.SystemClock
import android.util.Log
import dagger.Lazy
import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.car.HelperSupervisor
import dev.landarex.cluster.DashboardHost
import dev.landarex.core.carstatus.CarStatusCadence
import dev.landarex.core.carstatus.CarStatusDump
import dev.landarex.core.carstatus.CarStatusMoment
import dev.landarex.core.carstatus.CarStatusProtocol
import dev.landarex.core.carstatus.CarStatusQueue
import dev.landarex.core.carstatus.CarStatusRecord
import dev.landarex.core.carstatus.CarStatusRecordBuilder
import dev.landarex.core.carstatus.CarStatusSendPolicy
import dev.landarex.core.carstatus.CarStatusSendState
import dev.landarex.core.carstatus.HealthReport
import dev.landarex.core.carstatus.UploadOutcome
import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.health.AdbWireless
import dev.landarex.core.licence.Validity
import dev.landarex.core.poll.VehicleState
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The car status reporter.
 *
 * It queues car status records and uploads them, together with a health report of the helper
 * and ADB, while the operator switch is on and the licence features allow car status sharing.
 * Switching off clears the queue.
 */
class CarStatusReporter(
  private val context: Context,
  private val licence: LicenceManager,
  private val client: LicenceClient,
  private val scope: CoroutineScope,
  private val gate: LicenceGate,
  private val sentry: SentryState,
  private val supervisor: HelperSupervisor,
  private val dashboards: Lazy<DashboardHost>,
  private val adbKeep: Lazy<AdbKeepWatcher>,
) {

  /** The upload service address; the stored queue is encoded against it. */
  private val server: String
    get() = client.baseUrl

  private val buildKind: String = "release"

  /** The build kind's own store for the switch, the send state and the sequence. */
  private val prefs: SharedPreferences =
    context.getSharedPreferences("drivelab.carstatus.$buildKind", Context.MODE_PRIVATE)

  private val queueFile =
    File(File(context.filesDir, DIR), "queue-$buildKind.json")

  private val lock = Any()
  private val sending = Mutex()

  /** The unsent records, decoded from disk on first use. */
  private val queue: CarStatusQueue by lazy {
    CarStatusQueue.decode(readQueueFile(), server)
  }
  private val cadence = CarStatusCadence()
  private val policy = CarStatusSendPolicy(
    CarStatusSendState.decode(prefs.getString(KEY_STATE, null)),
  )
  private var job: Job? = null

  /** Wakes the send loop before its wait is over. */
  private val wake = Channel<Unit>(Channel.CONFLATED)

  /** The vehicle state the worker follows; manual reports and helper changes read it. */
  @Volatile private var vehicle: StateFlow<VehicleState>? = null

  /** The helper state the last check saw; a change forces a health upload. */
  @Volatile private var lastReportedHelperUp: Boolean? = null

  /** The last health report put together. */
  @Volatile private var lastHealth: HealthReport? = null

  /** The last health JSON the service accepted. */
  @Volatile private var lastSentHealthJson: String? = null

  /** A health upload asked for after a helper change, kept until the service accepts one. */
  @Volatile private var forceHealth: Boolean = false

  private val _enabled = MutableStateFlow(prefs.getBoolean(KEY_ENABLED, false))

  /** The operator switch. */
  val enabled: StateFlow<Boolean> = _enabled.asStateFlow()

  /**
   * Starts the upload worker and the state listener. Does nothing while the worker already
   * runs.
   */
  fun start(vehicleState: StateFlow<VehicleState>) {
    if (job?.isActive == true) return
    vehicle = vehicleState
    listenForNetwork()
    job = scope.launch {
      // Reading the lazy queue here decodes the stored file once, on the worker, before the
      // collectors and the send loop first touch it.
      synchronized(lock) {
        queue
      }
      launch {
        vehicleState.collect { onState(it) }
      }
      // Every new helper confirmation re-checks the helper state.
      launch {
        supervisor.confirmedUpAt.collect {
          // A failure is caught so that it cannot cancel the parent job and, with it, the send
          // loop and the other collectors.
          runCatching { checkHelperTransition() }
        }
      }
      launch { healthWatchLoop() }
      sendLoop()
    }
  }

  /** The result of a test send. */
  sealed interface TestSend {
    /** Sent, and the service answered this. */
    data class Answered(val outcome: UploadOutcome, val queued: Int) : TestSend

    /** The switch is off, nothing was sent. */
    data object SwitchOff : TestSend

    /** This build sends no test record. */
    data object NotThisBuild : TestSend

    /** The licence is not valid. */
    data object NoValidLicence : TestSend

    /** The record was not sent. */
    data object NotSent : TestSend
  }

  /** Moves the switch. Off empties the queue and stops the collection at once. */
  fun setEnabled(on: Boolean) {
    prefs.edit().putBoolean(KEY_ENABLED, on).apply()
    _enabled.value = on
    // The switch is stored and published before the clear. Any enqueue that takes the lock after
    // this sees it off.
    if (!on) {
      synchronized(lock) {
        queue.clear()
        cadence.reset()
        policy.reset()
        persistLocked()
      }
      Log.i(TAG, "car status sharing switched off; the queue is cleared")
    } else {
      Log.i(TAG, "car status sharing switched on")
      // Waking the loop lets a queue left from before be sent without waiting out the idle wait.
      wake.trySend(Unit)
    }
  }

  /** The state for the settings screen. */
  fun dump(): CarStatusDump = synchronized(lock) {
    CarStatusDump(
      switchOn = _enabled.value,
      queueLength = queue.size,
      nextSeq = prefs.getLong(KEY_SEQ, 0L),
      state = policy.state,
      blockedBy = when {
        // A switch that is off is reported as not blocked. Blocked only explains why an enabled
        // switch sends nothing.
        !_enabled.value -> null
        licence.status.value.validity !is Validity.Valid -> "the licence is not valid"
        job == null -> "car work has not started"
        else -> null
      },
      health = lastHealth,
      healthSent = lastSentHealthJson != null,
    )
  }

  /** The manual one-record test send; this build sends none. */
  suspend fun sendTestRecord(): TestSend = TestSend.NotThisBuild

  /**
   * The manual one-shot battery.read report.
   *
   * Posts one car-status record built from the current vehicle reading, outside the queue and
   * the sharing switch, on the same single-flight send lock the worker uses. Needs a licence
   * token; returns true when the service accepted the record.
   */
  suspend fun reportNow(): Boolean {
    sending.withLock {
      val token = licence.tokenWhileValid() ?: return false
      val value = vehicle?.value ?: VehicleState.UNKNOWN
      // Manual reports take numbers from the same sequence as queued records.
      val record = CarStatusRecordBuilder.build(value, nextSeq(), System.currentTimeMillis())
      val body = CarStatusProtocol.body("1.1.30", listOf(record))
      val response = client.postCarStatus(token, body)
      val outcome =
        CarStatusProtocol.classify(
          status = response?.status,
          body = response?.body,
          retryAfter = response?.retryAfter,
        )
      Log.d(TAG, "battery.read report: ${outcome.describe()}")
      return outcome is UploadOutcome.Accepted
    }
  }

  /** Re-checks the helper state every [HEALTH_WATCH_MS], off the polling path (spec 20 R-H4). */
  private suspend fun healthWatchLoop() {
    while (scope.isActive) {
      delay(HEALTH_WATCH_MS)
      // As above, a thrown check must not end the worker. It is logged, and the loop waits for the
      // next round.
      runCatching { checkHelperTransition() }
        .onFailure {
          Log.w(TAG, "helper/ADB health check failed: ${it.javaClass.simpleName}")
        }
    }
  }

  /**
   * Re-probes the helper while sharing with a valid licence. A change of the helper state
   * queues a record, forces a health upload and wakes the send loop.
   */
  private suspend fun checkHelperTransition() {
    if (!sharing() || licence.status.value.validity !is Validity.Valid) return
    val report = snapshotHealth()
    // The first check only records the state, so a start with the helper down is not taken for a
    // change.
    val was = lastReportedHelperUp
    lastReportedHelperUp = report.helperUp
    if (was != null && was != report.helperUp) {
      forceHealth = true
      val value = vehicle?.value ?: VehicleState.UNKNOWN
      enqueue(CarStatusRecordBuilder.build(value, nextSeq(), System.currentTimeMillis()))
      wake.trySend(Unit)
      Log.i(TAG, "helper up -> ${report.helperUp}; a health upload is sent off the polling path (spec 20 R-H4)")
    }
  }

  // --- intake ---

  private fun onState(state: VehicleState) {
    if (!sharing()) return
    // Without a valid licence nothing is queued and the cadence starts over.
    if (licence.status.value.validity !is Validity.Valid) {
      // Resetting means that once the licence is valid again, the cadence starts from the first
      // moment it sees.
      synchronized(lock) {
        cadence.reset()
      }
      return
    }
    val now = System.currentTimeMillis()
    val faulted = sentry.cached().active
    val reason =
      synchronized(lock) {
        // The cadence gets the monotonic clock for its spacing, while the record carries wall
        // time. Null means no record is due for this moment.
        cadence.onMoment(CarStatusMoment.of(state, now, faulted), SystemClock.elapsedRealtime())
      } ?: return
    enqueue(CarStatusRecordBuilder.build(state, nextSeq(), now))
    Log.d(TAG, "car status record queued: ${reason.name.lowercase()}")
    wake.trySend(Unit)
  }

  private fun sharing(): Boolean =
    _enabled.value && gate.features.value.carStatusSharing

  /** Adds one record, a switch that went off while the record was being built wins. */
  private fun enqueue(record: CarStatusRecord) {
    synchronized(lock) {
      // The switch is read under the same lock that setEnabled clears the queue under. A record
      // built before the switch went off is therefore dropped, not queued after the clear.
      if (!_enabled.value) return
      // The return value of add is the number of oldest records dropped to make room.
      if (queue.add(record) > 0) Log.d(TAG, "car status queue full; the oldest record was dropped")
      persistLocked()
    }
  }

  /**
   * The read and the increment happen under one lock, so two callers never get the same number.
   * apply() updates the in-memory value at once, so the next read sees seq + 1.
   */
  private fun nextSeq(): Long =
    synchronized(lock) {
      val seq = prefs.getLong(KEY_SEQ, 0L)
      prefs.edit().putLong(KEY_SEQ, seq + 1).apply()
      seq
    }

  // --- send loop ---

  private suspend fun sendLoop() {
    var lastFailed = false
    while (scope.isActive) {
      val wait =
        synchronized(lock) {
          val backoff = policy.waitMillis(SystemClock.elapsedRealtime())
          if (queue.isEmpty || !sharing()) IDLE_WAIT_MS
          else if (backoff > 0) backoff
          // After a try that sent nothing the loop does not spin while the policy has no wait.
          else if (lastFailed) IDLE_WAIT_MS
          else 0L
        }.coerceAtMost(IDLE_WAIT_MS)
      // The wake channel is conflated, so any number of wake-ups during the wait end it once. A
      // wait of 0 sends at once.
      if (wait > 0) withTimeoutOrNull(wait) { wake.receive() }
      val outcome =
        runCatching { sendOnce(false) }
          .onFailure { Log.w(TAG, "car status upload failed: ${it.javaClass.simpleName}") }
          .getOrNull()
      // Null covers both a thrown failure and a try that sent nothing, such as a refusal by the
      // policy or a switch that is off.
      lastFailed = outcome == null
    }
  }

  /**
   * One single-flight upload of a batch from the queue, with the health report when it is due.
   * Null when nothing was sent. With [force] the send policy is asked as if every wait had
   * passed.
   */
  private suspend fun sendOnce(force: Boolean): UploadOutcome? =
    sending.withLock {
      if (!sharing()) return null
      val token = licence.tokenWhileValid() ?: return null
      // This is the licence's last successful check, in seconds, not the current clock.
      val now = licence.status.value.lastSuccessSeconds
      val batch =
        synchronized(lock) {
          if (queue.isEmpty) return null
          val elapsed = SystemClock.elapsedRealtime()
          // Long.MAX_VALUE as the elapsed time makes every timed wait count as passed.
          if (!policy.mayTry(if (force) Long.MAX_VALUE else elapsed, now)) {
            persistLocked()
            return null
          }
          // The batch stays in the queue while the POST is in flight. Records queued meanwhile go
          // behind it, and only this batch is removed afterwards.
          CarStatusProtocol.fit("1.1.30", queue.batch())
        }
      val health = healthToSend()
      val bodyJson = CarStatusProtocol.body("1.1.30", batch, health)
      val response = client.postCarStatus(token, bodyJson)
      val outcome = CarStatusProtocol.classify(
        status = response?.status,
        body = response?.body,
        retryAfter = response?.retryAfter,
      )
      synchronized(lock) {
        policy.after(
          outcome,
          SystemClock.elapsedRealtime(),
          System.currentTimeMillis(),
          now,
        ).let { step ->
          // A switch that went off while the POST was on the wire wins over the delivery.
          if (step.removeBatch && _enabled.value) queue.removeSent(batch)
          persistLocked()
          if (step.journal) {
            Log.w(TAG, "car status upload: ${outcome.describe()}; ${queue.size} record(s) kept")
          }
        }
      }
      // Health counts as sent only on acceptance. After any other outcome the same report goes out
      // again with the next batch.
      if (outcome is UploadOutcome.Accepted && health != null) {
        lastSentHealthJson = health
        forceHealth = false
      }
      if (outcome is UploadOutcome.Accepted) {
        Log.d(
          TAG,
          "car status upload: 202, ${batch.size} sent, accepted ${outcome.accepted}, duplicates ${outcome.duplicates}"
        )
      }
      outcome
    }

  /**
   * Probes the helper, the dashboard and ADB, and keeps the result as [lastHealth]. A fresh ADB
   * readout is stored; without one the stored readout is used.
   */
  private suspend fun snapshotHealth(): HealthReport {
    val helperUp = withContext(Dispatchers.IO) { supervisor.ourHelperAnswers() }
    // A confirmation time of 0 means the helper was never confirmed, and it is reported as null.
    val upAt = supervisor.confirmedUpAt.value.takeIf { it > 0L }
    // A failing dashboard lookup reads as not running.
    val dashing = runCatching { dashboards.get().live.value != null }.getOrDefault(false)
    val freshReadout = if (helperUp) supervisor.adbHealthReadout() else null
    // The fresh readout is stored so that later probes, with the helper down, still have the last
    // full readout to build on.
    freshReadout?.let { prefs.edit().putString(KEY_HEALTH_READOUT, it.encode()).apply() }
    val cached = AdbHealthReadout.decode(prefs.getString(KEY_HEALTH_READOUT, null))
    val readout = when {
      freshReadout != null -> freshReadout
      // With the helper down only the ADB channel is asked, over the stored readout.
      !helperUp -> {
        // With the helper down only the ADB channel is asked. An answer marks wireless ADB as on;
        // no answer leaves it unknown.
        val adb = withContext(Dispatchers.IO) { supervisor.adbChannelAnswers() }
        cached.copy(if (adb) AdbWireless.ON else AdbWireless.UNKNOWN)
      }
      else -> cached
    }
    val keep = withContext(Dispatchers.IO) { adbKeep.get().status(freshReadout, null) }
    val report = HealthReport.from(helperUp, upAt, dashing, readout).withKeep(keep)
    lastHealth = report
    return report
  }

  /** The health JSON to send, or null when it is empty or unchanged since the last accepted one. */
  private suspend fun healthToSend(): String? {
    val report = snapshotHealth()
    if (report.isEmpty) return null
    val json = report.toJson()
    // The report is sent if a helper change forced it, if none was accepted yet, or if its JSON
    // differs from the last accepted one. Otherwise the batch goes alone.
    return json.takeIf { forceHealth || lastSentHealthJson == null || it != lastSentHealthJson }
  }

  /** When the default network comes back, the send policy is told and the loop woken. */
  private fun listenForNetwork() {
    try {
      val cm = context.getSystemService(ConnectivityManager::class.java) ?: return
      cm.registerDefaultNetworkCallback(
        object : ConnectivityManager.NetworkCallback() {
          override fun onAvailable(network: Network) {
            // The callback runs on a system thread, so the policy is touched only under the lock.
            synchronized(lock) {
              policy.onNetworkBack()
            }
            wake.trySend(Unit)
          }
        },
      )
    } catch (e: Throwable) {
      Log.w(TAG, "cannot follow the network; uploads retry on their own schedule", e)
    }
  }

  // --- disk ---

  private fun persistLocked() {
    prefs.edit().putString(KEY_STATE, policy.state.encode()).apply()
    try {
      // An empty queue leaves no file, so the next decode starts from null.
      if (queue.isEmpty) {
        queueFile.delete()
      } else {
        queueFile.parentFile?.mkdirs()
        // The queue is written to a temporary file and then renamed. A crash in mid-write leaves
        // the previous file whole.
        val tmp = File(queueFile.parentFile, "${queueFile.name}.tmp")
        tmp.writeText(queue.encode(server))
        // If the rename onto an existing file fails, the old file is deleted and the rename is
        // tried once more.
        if (!tmp.renameTo(queueFile)) {
          queueFile.delete()
          tmp.renameTo(queueFile)
        }
      }
    } catch (e: Throwable) {
      Log.w(TAG, "car status queue could not be stored: ${e.javaClass.simpleName}")
    }
  }

  private fun readQueueFile(): String? =
    runCatching { if (queueFile.isFile) queueFile.readText() else null }.getOrNull()

  private fun UploadOutcome.describe(): String = when (this) {
    is UploadOutcome.Accepted -> "accepted"
    is UploadOutcome.TokenRefused ->
      "${status} ${error ?: ""}, waiting for the next licence check"
    is UploadOutcome.RateLimited ->
      "429, retry after ${retryAfterSeconds ?: "the next step"} s"
    UploadOutcome.Malformed -> "400, the batch is dropped"
    is UploadOutcome.Failed -> status?.let { "server answered $it" } ?: "no answer"
  }

  private companion object {
    private const val TAG = "DriveLab.carstatus"
    private const val KEY_ENABLED = "enabled"
    private const val KEY_STATE = "sendState"
    private const val KEY_SEQ = "nextSeq"
    private const val KEY_HEALTH_READOUT = "healthReadout"
    private const val DIR = "carstatus"

    /** The longest the send loop sleeps between tries. */
    private const val IDLE_WAIT_MS = 30_000L

    /** How often the helper state is checked off the polling path. */
    private const val HEALTH_WATCH_MS = 60_000L

  }
}
