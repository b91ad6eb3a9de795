package dev.landarex.voice

import android.content.Context
import android.os.SystemClock
import android.util.Log
import dev.landarex.assistant.AssistantSession
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleWriter
import dev.landarex.core.ai.ReplyText
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.ClipComposer
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.CommandPlan
import dev.landarex.core.voice.DerivedFigures
import dev.landarex.core.voice.HeldAudioVad
import dev.landarex.core.voice.Pcm
import dev.landarex.core.voice.VoiceCommand
import dev.landarex.core.voice.VoiceCommandToggles
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGate
import dev.landarex.core.voice.VoiceGateVerdict
import dev.landarex.core.voice.VoiceJournal
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.VoiceSessionRecord
import dev.landarex.core.voice.VoiceSpeedNote
import dev.landarex.core.voice.VoiceWindowNote
import dev.landarex.licence.LicenceGate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow

class VoiceController {
    private companion object {
        val FREE_CLIPS: List<Wording> = listOf(
            Say.DOORS_NOT_OPENED,
            Say.WINDOW_DID_NOT_REACH,
            Say.WINDOW_STUCK_PINCH,
            Say.WINDOW_HUNG,
            Say.UNEXPECTED_HIGH_READ,
            Say.UNEXPECTED_LOW_READ,
            Say.FRONT_WINDOWS_CHILD_LOCKED,
            Say.CHILD_LOCK_STOPPED_REAR_WINDOW,
            Say.REAR_WINDOWS_CHILD_LOCKED,
            Say.AC_NEVER_CAME_ON,
            Say.W_HATCH_DID_NOT_MOVE,
            Say.AC_MISREAD_DEFROST,
            Say.AC_MISREAD_AUTO,
            Say.AC_MISREAD_WEAKER,
            Say.AC_MISREAD_CABIN,
            Say.AC_MISREAD_VENT_SIDE,
            Say.AC_MISREAD_TEMPERATURE,
        )
    }

    private val context: Context
    private val vehicle: VehicleRepository
    private val writer: VehicleWriter
    internal val prefs: VoicePrefs
    private val figures: VoiceFiguresStore
    private val scope: CoroutineScope
    private val gate: LicenceGate
    private val config: VoiceSessionConfig
    internal val journal: VoiceJournal
    internal val _ui: MutableStateFlow<VoiceUiState>

    @Volatile
    private var debugSetupReplies: Boolean
    internal val debugReplies: Channel<String>

    private val clipVoice: ClipVoice by lazy { ClipVoice(context) { prefs.russianVoice } }

    private val engines: PlatformEngines by lazy { PlatformEngines(context) }

    /**
     * Licence is checked before any vehicle read. A window plan, when present, always returns from
     * inside its block, so the per-write loop never runs alongside it.
     */
    private suspend fun execute(executable: CommandPlan.Executable): VoiceEvent {
        if (!writer.licensed()) return refusedUnlicensed(executable)
        // Gear is requested only when some write needs it; otherwise `gear` below is null when
        // passed to the gate.
        val keys = if (VoiceGate.needsGear(executable.writes)) listOf("speedKmh", "gear") else listOf("speedKmh")
        val values = vehicle.actingValues(keys)
        val speed = values.getValue("speedKmh").value
        val gear = values["gear"]?.value?.toInt()
        val speedNote = VoiceSpeedNote.of(values.getValue("speedKmh"))
        executable.windows?.let { plan ->
            VoiceGate.checkWindows(plan, speed).let { verdict ->
                if (verdict != VoiceGateVerdict.ALLOWED) return VoiceEvent.Executed(verdict, emptyList(), speedKmh = speedNote)
                val run = writer.performWindows(plan, CommandOrigin.AUTONOMOUS, VoiceGate.spokenConfirmation(plan), prefs.windowScale)
                val learnedScale = run.learned
                // The scale is kept only when the run learned one, and the next window run starts
                // from it.
                if (learnedScale != null) prefs.windowScale = learnedScale
                Log.i(
                    "VoiceController",
                    "window run: " + VoiceWindowNote.of(run).joinToString(" | ") { it.render() },
                )
                return VoiceEvent.Executed(null, run.reports, run, speedNote)
            }
        }
        val reports = ArrayList<VoiceWriteResult>()
        for (write in executable.writes) {
            val verdict = VoiceGate.check(write.action, write.value, speed, gear)
            // Writes run in order, and the first refused one stops the rest. Writes already
            // performed stay done, and their reports are returned with the verdict.
            if (verdict != VoiceGateVerdict.ALLOWED) return VoiceEvent.Executed(verdict, reports, speedKmh = speedNote)
            reports.add(
                writer.perform(
                    write.action,
                    write.value,
                    CommandOrigin.AUTONOMOUS,
                    VoiceGate.spokenConfirmation(write.action, write.value),
                ),
            )
        }
        return VoiceEvent.Executed(null, reports, speedKmh = speedNote)
    }

    internal fun finishRecords(run: SessionRun) {
        // This runs on every call, before the once-only guard below.
        if (!run.dialogue.finished) run.dialogue.cancelledByPress()
        // The compare-and-set makes the records commit once, even if this is called twice or from
        // two threads.
        if (!run.committed.compareAndSet(false, true)) return
        commit(run.dialogue.records().map { it.copy(route = run.route?.note, mic = micOf(run)) })
    }

    private fun commit(records: List<VoiceSessionRecord>) {
        records.forEach {
            journal.record(it)
            Log.i("VoiceController", "journal: " + it.render())
        }
        // Saving runs later on the scope; the journal already holds the records when this returns.
        scope.launch { commitSaved() }
    }

    internal fun dismiss() {
        _ui.value =
            _ui.value.copy(
                phase = VoicePhase.IDLE,
                speaking = false,
                clipSay = null,
                heard = null,
                pressHeld = false,
                reply = null,
                confirming = false,
                proposal = null,
            )
    }

    private suspend fun captureSetupAnswer(opened: () -> Unit): ProfileHeard? =
        withContext(Dispatchers.IO) {
            val capture = AndroidAudioCapture(context, config)
            // A microphone that fails to open yields null, just like hearing nothing.
            if (!capture.open()) return@withContext null
            val session = AssistantSession(keepAudio = true)
            val frameBuffer = ShortArray(512)
            val vad = HeldAudioVad(config)

            try {
                session.startUtterance()
                opened()
                while (isActive) {
                    val frames = capture.read(frameBuffer)
                    // A read of zero or fewer frames ends capture.
                    if (frames <= 0) break
                    session.append(frameBuffer, frames)
                    // For example, 512 frames at 16 000 Hz give 32 ms. The floor of 1 ms keeps the
                    // elapsed time moving on very short reads.
                    vad.onFrame(Pcm.rms(frameBuffer, frames), frameDurationMs = ((frames.toLong() * 1_000L) / config.sampleRateHz).coerceAtLeast(1L))
                    // Stop when speech has ended, or after 6 s if nothing was heard yet.
                    if (if (vad.speechHeard) vad.ended else vad.elapsedMs >= 6_000L) break
                }
            } finally {
                // Closed even when the coroutine is cancelled mid-read.
                capture.close()
            }

            session.endUtterance(SystemClock.elapsedRealtime())
            // Audio is returned only if speech was heard; otherwise the result is null.
            session.audio.takeIf { vad.speechHeard }?.let { ProfileHeard(it, null) }
        }

    private suspend fun debugSetupAnswer(opened: () -> Unit): ProfileHeard? {
        if (!debugSetupReplies) return null
        opened()
        // After 15 s without a reply, the "[nobody]" text is used instead, so the caller still
        // gets an answer.
        return ProfileHeard(null, withTimeoutOrNull(15_000L) { debugReplies.receive() } ?: "[nobody]")
    }

    private fun commandToggles(): List<VoiceCommandToggle> =
        VoiceCommand.entries.map { command ->
            VoiceCommandToggle(
                command = command,
                enabled = prefs.voiceCommandEnabled(command),
                verifiedOnCar = VoiceCommandToggles.verifiedOnCar(command),
            )
        }

    private fun freeClip(transcript: String): ClipComposition? {
        val needle = ReplyText.comparable(transcript)
        // Both sides are normalised with `comparable`, and the first matching wording in list
        // order wins.
        val wording = FREE_CLIPS.firstOrNull { ReplyText.comparable(russian.template(it)) == needle } ?: return null
        // A failed composition gives null rather than throwing.
        return runCatching { ClipComposer.compose(wording.say()) { russian.template(it) } }.getOrNull()
    }

    internal fun derived(): DerivedFigures = figures.current

    /**
     * A failed composition gives null rather than throwing.
     */
    private fun composed(say: Say): ClipComposition? =
        runCatching { ClipComposer.compose(say) { russian.template(it) } }.getOrNull()
}
