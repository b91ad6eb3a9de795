package dev.landarex.voice

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dev.landarex.core.voice.HeardWord
import dev.landarex.core.voice.NearWakeTally
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.WakeDecision
import dev.landarex.core.voice.WakeJournal
import dev.landarex.core.voice.WakeKeepUp
import dev.landarex.core.voice.WakeVocabulary
import dev.landarex.core.voice.WakeWord
import dev.landarex.core.voice.WarmResource
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The always-listening wake word detector.
 *
 * While armed and no session holds the microphone ([onSessionStart]/[onSessionEnd]), it acquires the
 * warm model for one listen cycle, opens the microphone and spots the wake word, journalling wakes,
 * near wakes and which recogniser is in use. Otherwise it sleeps until nudged.
 */
class WakeWordListener(
  private val context: Context,
  private val warmModel: WarmResource<VoskModelHandle>,
  scope: CoroutineScope,
  private val config: VoiceSessionConfig = VoiceSessionConfig(),
  private val onWake: () -> Unit,
  private val journal: (String) -> Unit,
) {
  /**
   * Starts true, so nothing is journalled until the first failure.
   */
  private val _available = MutableStateFlow(true)

  /** Whether the detector could last build its recogniser and open the microphone. */
  val available: StateFlow<Boolean> = _available.asStateFlow()

  /** How many sessions currently want the microphone. Held counts let overlapping sessions stack. */
  private val holds = AtomicInteger(0)

  private val nudges = Channel<Unit>(Channel.CONFLATED)

  @Volatile private var armed = false

  /** Until when, in elapsed realtime, the listener stays closed after a wake. */
  @Volatile private var cooldownUntil = 0L

  /** Incremented on every [arm], each one a distinct value. */
  private val armings = AtomicInteger(0)

  /** The vocabulary last journalled as in use. */
  private var inUse: WakeVocabulary? = null

  private val tallyLock = Any()

  private var keepUp = WakeKeepUp()

  /** The [armings] value [keepUp] and [inUse] describe. Only [run], which owns both, ever moves it. */
  private var arming = -1

  private var tally = NearWakeTally()

  private val loop: Job =
    scope.launch(Dispatchers.IO) { this@WakeWordListener.run() }

  private suspend fun run() {
    while (coroutineContext.isActive) {
      if (!armed || yielding()) {
        // Sleep, with no microphone open, until nudged or the idle period passes.
        awaitNudge(IDLE_PARK_MS)
        continue
      }

      // Stay closed until the cooldown after the last wake has passed.
      val cooldown = cooldownUntil - SystemClock.elapsedRealtime()
      if (cooldown > 0L) {
        // A nudge can cut this wait short; the loop then recomputes what is left.
        awaitNudge(cooldown)
        continue
      }

      // A new arming starts with a fresh keep-up record and recogniser choice.
      val ourArming = armings.get()
      // arm() only bumps the counter; the loop resets keepUp and inUse here, on its own thread,
      // the first time it sees a new value.
      if (ourArming != arming) {
        keepUp = WakeKeepUp()
        inUse = null
        arming = ourArming
      }

      // Hold the warm model for exactly one listen cycle. The `finally` releases it.
      val handle = warmModel.acquire()
      if (handle == null) {
        // Nothing to spot against. Say so once, via [available]; do not spin.
        setAvailable(false)
        awaitNudge(RETRY_MS)
        continue
      }

      // Released even when the cycle throws or is cancelled, so the model is never held past one
      // cycle.
      try {
        listenCycle(handle)
      } finally {
        warmModel.release()
      }

      // The recogniser or microphone could not be opened: wait before trying again.
      if (!_available.value && armed && !yielding()) awaitNudge(RETRY_MS)
    }
  }

  /** Start listening for the wake word. Idempotent. */
  fun arm() {
    if (armed) return
    // The tally is shared with the loop thread, so it is replaced only under tallyLock.
    synchronized(tallyLock) { tally = NearWakeTally() }
    // Incremented before armed is set, so once the loop sees armed it also reads this arming's
    // number.
    armings.incrementAndGet()
    armed = true
    journal(WakeJournal.armed())
    nudge()
  }

  /** Stop listening — and hand the microphone back. */
  fun disarm() {
    if (!armed) return
    armed = false
    flushNearWakes()
    journal("wake word listener disarmed")
    nudge()
  }

  /** A session now wants the microphone; the spotter is not run until every hold is gone. */
  fun onSessionStart() {
    holds.incrementAndGet()
    // The spotter is about to stop, so pending near wakes are journalled now rather than later.
    flushNearWakes()
    nudge()
  }

  /** A session has let go of the microphone. */
  fun onSessionEnd() {
    // Clamped at zero: a stray end with no start would otherwise go negative and hide the next
    // session's hold.
    holds.updateAndGet { held -> if (held > 0) held - 1 else 0 }
    nudge()
  }

  /**
   * Open the microphone and spot until a wake, the full recogniser falls behind, the capture ends, a
   * session wants the microphone, or this is disarmed.
   */
  private suspend fun listenCycle(handle: VoskModelHandle) {
    val recognizer = recognizer(handle)
    if (recognizer == null) {
      setAvailable(false)
      return
    }

    val capture = AndroidAudioCapture(context, config)
    if (!capture.open()) {
      recognizer.close()
      setAvailable(false)
      return
    }

    setAvailable(true)
    Log.i(TAG, "wake word listener open, spotting \"фиона\" (${recognizer.vocabulary.journal})")
    // Only the full vocabulary is checked for keeping up with the audio.
    val full = recognizer.vocabulary == WakeVocabulary.FULL

    val buffer = ShortArray(FRAME_SAMPLES)
    try {
      // Re-checked every frame, so a disarm or a session start frees the microphone within one
      // read.
      while (coroutineContext.isActive && armed && !yielding()) {
        val read = capture.read(buffer)
        if (read <= 0) break

        val started = SystemClock.elapsedRealtimeNanos()
        val hypothesis: List<HeardWord>? = recognizer.accept(buffer, read)
        val cost = SystemClock.elapsedRealtimeNanos() - started

        // At 16 kHz, for instance, a 512-sample frame is 32 ms of audio to weigh against the
        // recogniser's cost.
        val behind =
          if (full) keepUp.record(WakeKeepUp.audioNanos(read, config.sampleRateHz), cost) else null
        if (behind != null) {
          use(WakeVocabulary.GRAMMAR, WakeJournal.fellBehind(behind))
        }

        val decision = hypothesis != null && act(WakeWord.decide(hypothesis, recognizer.vocabulary))

        // Only on frames without a wake; a wake has already flushed the tally.
        if (!decision) synchronized(tallyLock) { tally.due(SystemClock.elapsedRealtime()) }?.let(journal)

        // A wake ends the cycle; so does falling behind, so the next cycle uses the grammar.
        if (decision || behind != null) break
      }
    } finally {
      // Both are closed on every exit, including cancellation and a failed read.
      capture.close()
      recognizer.close()
    }
  }

  /** Wake the event loop. The channel is conflated, so pending nudges collapse into one. */
  private fun nudge() {
    // A conflated channel always accepts, so this never drops the wake-up.
    nudges.trySend(Unit)
  }

  /** Wait for the next nudge or the timeout, whichever comes first. */
  private suspend fun awaitNudge(timeoutMillis: Long) {
    withTimeoutOrNull(timeoutMillis) { nudges.receive() }
  }

  /**
   * The recogniser to run this cycle: the full vocabulary unless it has fallen behind or cannot be
   * built, otherwise the grammar.
   */
  private fun recognizer(handle: VoskModelHandle): WakeRecognizer? {
    // Once the full vocabulary falls behind, only the grammar is used until the next arm, because
    // only a new arming resets keepUp.
    if (!keepUp.fellBehind) {
      handle.fullWakeRecognizer(config)?.let {
        use(WakeVocabulary.FULL, null)
        return it
      }
    }
    val grammar = handle.grammarWakeRecognizer(WakeWord.grammar(), config) ?: return null
    // After falling behind, the reason was already journalled when the switch happened, so none is
    // given here.
    val why = if (!keepUp.fellBehind) "the full vocabulary could not be built" else null
    use(WakeVocabulary.GRAMMAR, why)
    return grammar
  }

  /**
   * @return whether [decision] ended the listen.
   */
  private fun act(decision: WakeDecision): Boolean =
    when (decision) {
      is WakeDecision.Wake -> {
        flushNearWakes()
        journal(WakeJournal.wake(decision))
        // Set before onWake() so the next cycle stays closed for 3 s even if onWake() is slow or
        // throws.
        cooldownUntil = SystemClock.elapsedRealtime() + WAKE_COOLDOWN_MS
        onWake()
        true
      }
      is WakeDecision.NearWake -> {
        val now = SystemClock.elapsedRealtime()
        synchronized(tallyLock) {
          // Checked under the lock so a near wake spotted after disarm() has flushed is not
          // recorded and left behind.
          if (armed) tally.record(decision, now) else null
        }?.let(journal)
      }
      WakeDecision.None -> {}
    }.let { decision is WakeDecision.Wake }

  private fun setAvailable(value: Boolean) {
    if (_available.value == value) return
    _available.value = value
    journal(if (value) "wake word listener: microphone available" else "wake word listener: microphone not available")
  }

  /** Note which recogniser is now in use, journalling only a genuine change. */
  private fun use(vocabulary: WakeVocabulary, reason: String?) {
    if (inUse == vocabulary) return
    inUse = vocabulary
    journal(WakeJournal.recogniser(vocabulary, reason))
  }

  /** Journal whatever near wakes the tally is still holding. */
  private fun flushNearWakes() {
    synchronized(tallyLock) { tally.flush() }?.let { journal(it) }
  }

  private fun yielding(): Boolean = holds.get() > 0

  private companion object {
    const val TAG = "LandaRex.voice.wake"

    /** Samples read from the microphone per frame. */
    const val FRAME_SAMPLES = 512

    /** Wait before retrying when the model, recogniser or microphone is not available. */
    const val RETRY_MS = 5_000L

    /** Longest sleep while disarmed or yielding before looking again. */
    const val IDLE_PARK_MS = 60_000L

    /** How long after a wake the listener stays closed. */
    const val WAKE_COOLDOWN_MS = 3_000L
  }
}
