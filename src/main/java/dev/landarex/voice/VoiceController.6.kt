package dev.landarex.voice

import android.os.Handler
import android.util.Log
import dev.landarex.assistant.AssistantController
import dev.landarex.car.VehicleWriter
import dev.landarex.core.safety.CommandOrigin
import dev.landarex.core.cluster.Priv
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.voice.AssistantCapture
import dev.landarex.core.voice.CommandPlan
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceEntry
import dev.landarex.core.voice.VoiceEvent
import dev.landarex.core.voice.VoiceGate
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.VoiceStep
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale

/**
 * Runs a voice session: [router] turns each event into a step, and this
 * controller performs it. Spoken lines are rendered into the voice language.
 */
class VoiceController(
    internal val prefs: VoicePrefs,
    private val settings: VoiceSettings,
    private val fullAccess: FullAccess,
    private val writer: VehicleWriter,
    internal val router: VoiceSessionRouter,
    private val assistantDefault: AssistantDefaultPort,
    internal val assistant: AssistantController,
    private val config: VoiceSessionConfig,
    private val mainHandler: Handler,
    private val earcon: Earcon,
) {
    /** Called on a wake word; opens a session only when voice and the wake
     *  word are both switched on. */
    internal fun onWakeWord() {
        // Posted to the main handler, so the switch checks and the router call run on that thread.
        mainHandler.post {
            if (getVoiceOn() && prefs.wakeWord) router.onPress(VoiceEntry.WAKE_WORD)
        }
    }

    private suspend fun perform(run: SessionRun, step: VoiceStep, handle: VoskModelHandle) = when (step) {
        is VoiceStep.Listen -> when (val ev = listen(run, handle, step.turn)) {
            is VoiceEvent.Heard -> {
                show(VoicePhase.THINKING, if (russianHeard()) ev.transcript else null)
                heardHere(run, step.turn, ev)
            }
            else -> ev
        }
        is VoiceStep.Speak -> when {
            step.free -> speakFreeStep(step)
            else -> {
                val line = rendered(step.say)
                show(if (step.expectsReply) VoicePhase.CONFIRMING else VoicePhase.SPEAKING, spoken = line,
                    expectsReply = step.expectsReply)
                VoiceEvent.Spoke(speak(step.say, line, step.expectsReply))
            }
        }
        VoiceStep.Earcon -> {
            earcon.play()
            Log.i("VoiceController", "earcon played; the microphone opens for the reply now")
            VoiceEvent.EarconDone
        }
        is VoiceStep.Execute -> {
            show(VoicePhase.THINKING)
            execute(step.plan)
        }
        is VoiceStep.LaunchApp -> {
            show(VoicePhase.THINKING)
            VoiceEvent.AppLaunched(launchApp(step.packageName))
        }
        is VoiceStep.Assist -> {
            show(VoicePhase.THINKING)
            VoiceEvent.Assisted(
                assistant.assist(
                    checkNotNull(run.ai),
                    step,
                    { say -> if (say == say(Wording.VOICE_AI_ONE_MOMENT)) speakWaitLine(say) else speak(say, rendered(say), false) },
                    { delta -> show(VoicePhase.THINKING, delta) },
                )
            )
        }
        VoiceStep.HearReply -> {
            show(VoicePhase.THINKING)
            VoiceEvent.ReplyHeard(assistant.hearReply(checkNotNull(run.ai)))
        }
        is VoiceStep.PerformAction -> {
            show(VoicePhase.THINKING)
            VoiceEvent.ActionDone(assistant.perform(step.action))
        }
        // The router must never hand a Finish step to this method.
        VoiceStep.Finish -> error("a finished session performs nothing")
    }

    /** Reads the samples of a 16-bit mono PCM WAV at the configured sample rate. */
    @Throws(IOException::class)
    private fun readWav16k(file: File): ShortArray {
        val bytes = file.readBytes()
        val bb = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        check(String(bytes, 0, 4, Charsets.US_ASCII) == "RIFF")
        // Chunks start right after the 12-byte RIFF header; each has a 4-byte tag and a 4-byte
        // little-endian length.
        var at = 12
        while (at + 8 <= bytes.size) {
            val tag = String(bytes, at, 4, Charsets.US_ASCII)
            val len = bb.getInt(at + 4)
            when (tag) {
                "fmt " -> {
                    // These offsets read the format code (1 = PCM), the channel count (mono), the
                    // sample rate and the bits per sample, in that order; any mismatch throws.
                    check(bb.getShort(at + 8) == 1.toShort())
                    check(bb.getShort(at + 10) == 1.toShort())
                    check(bb.getInt(at + 12) == config.sampleRateHz)
                    check(bb.getShort(at + 22) == 16.toShort())
                }
                "data" -> return ShortArray(minOf(len, bytes.size - at - 8) / 2) { bb.getShort(at + 8 + it * 2) }
            }
            // Chunk data is padded to an even length, so an odd size skips one extra byte: a chunk
            // of length 17 at offset 12 puts the next header at 12 + 8 + 17 + 1 = 38.
            at += 8 + len + (len and 1)  // chunks are word-aligned
        }
        // Reached when no data chunk is found before the end of the file.
        error("no data chunk")
    }

    /** Performs the plan's window request, or else its writes one by one,
     *  as autonomous commands. */
    private suspend fun refusedUnlicensed(action: CommandPlan.Executable): VoiceEvent.Executed {
        val changes = action.windows
        return if (changes == null) VoiceEvent.Executed(
            null,
            action.writes.map { write ->
                writer.perform(write.action, write.value, CommandOrigin.AUTONOMOUS,
                    VoiceGate.spokenConfirmation(write.action, write.value))
            },
        ) else {
            // A window request goes out as one batch under a single spoken confirmation, instead
            // of one write per window.
            val batch = writer.performWindows(changes, CommandOrigin.AUTONOMOUS,
                VoiceGate.spokenConfirmation(changes), onProgress = null)
            VoiceEvent.Executed(null, batch.reports, batch)
        }
    }

    /** Renders a line in the voice language; outside Russian the first letter
     *  is title-cased. */
    internal fun rendered(say: Say): String {
        val language = assistant.voiceLanguage()
        if (language == SpeechLanguage.RUSSIAN) return getRussian().of(say)
        val text = sayerFor(language).of(say)
        // Only the first character is changed, so "open windows" becomes "Open windows".
        return if (text.isEmpty()) text else text[0].titlecase(Locale.ROOT) + text.substring(1)
    }

    /** Restores the captured default assistant: null when none was captured,
     *  otherwise whether the restore succeeded. */
    internal suspend fun restoreDefaultAssistant(): Boolean? {
        // A capture that cannot be decoded counts as none, so this returns null.
        val saved = AssistantCapture.decode(prefs.capturedAssistant) ?: return null
        return assistantDefault.restore(saved) is Priv.Ok
    }

    private companion object
}
