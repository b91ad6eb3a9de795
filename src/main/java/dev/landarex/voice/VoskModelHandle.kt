/*
 * Loads a Vosk model from a directory and builds recognisers over it: one limited to a vocabulary,
 * a wake recogniser over the full vocabulary, and one limited to wake phrases. All of them share
 * the single model that close releases. Each factory catches any construction failure, logs a
 * warning and returns null rather than throwing.
 */
package dev.landarex.voice

import android.util.Log
import dev.landarex.core.voice.VoiceSessionConfig
import java.io.File
import org.vosk.Model

/**
 * One loaded Vosk model, from which recognisers are made.
 */
class VoskModelHandle private constructor(private val model: Model) : AutoCloseable {

    /** A recogniser restricted to [vocabulary]. */
    fun recognizer(vocabulary: List<String>, config: VoiceSessionConfig): VoiceRecognizer? =
        runCatching { VoskRecognizer(model, vocabulary, config) }
            .onFailure { Log.w(TAG, "Vosk recogniser could not be built", it) }
            .getOrNull()

    /** A wake recogniser over the model's full vocabulary. */
    fun fullWakeRecognizer(config: VoiceSessionConfig): WakeRecognizer? =
        runCatching { VoskWakeRecognizer(model, grammar = null, config = config) }
            .onFailure { Log.w(TAG, "Vosk full-vocabulary wake recogniser could not be built", it) }
            .getOrNull()

    /** A wake recogniser restricted to [phrases]. */
    fun grammarWakeRecognizer(phrases: List<String>, config: VoiceSessionConfig): WakeRecognizer? =
        runCatching { VoskWakeRecognizer(model, grammar = phrases, config = config) }
            .onFailure { Log.w(TAG, "Vosk grammar wake recogniser could not be built", it) }
            .getOrNull()

    override fun close() {
        // Any exception from closing the model is swallowed, so close never throws.
        runCatching { model.close() }
    }

    companion object {
        private const val TAG = "VoskModel"

        /**
         * The constructor is private, so this is the only way to get a handle; if building the
         * model from the absolute path fails, it logs and returns null.
         */
        fun load(modelDir: File): VoskModelHandle? = runCatching { VoskModelHandle(Model(modelDir.absolutePath)) }
            .onFailure { Log.w(TAG, "Vosk model could not be loaded", it) }
            .getOrNull()
    }
}
