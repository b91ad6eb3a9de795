package dev.landarex.voice

import dev.landarex.core.voice.VoiceSessionConfig
import org.json.JSONObject
import org.vosk.Model
import org.vosk.Recognizer

/**
 * A vosk [Recognizer] restricted to the given vocabulary plus vosk's unknown-word token.
 */
class VoskRecognizer(
    model: Model,
    vocabulary: List<String>,
    config: VoiceSessionConfig = VoiceSessionConfig(),
) : VoiceRecognizer {

    /**
     * The grammar is a JSON array of quoted phrases, e.g. vocabulary ["open"] gives
     * ["open","[unk]"]. Quoting escapes quotes and backslashes inside a phrase.
     */
    private var recognizer: Recognizer? =
        Recognizer(
            model,
            config.sampleRateHz.toFloat(),
            (vocabulary + UNKNOWN).joinToString(prefix = "[", postfix = "]") { phrase -> JSONObject.quote(phrase) },
        )

    /**
     * Returns `false` once the engine is closed or when it fails on the frame,
     * instead of propagating the error.
     */
    override fun accept(samples: ShortArray, count: Int): Boolean =
        recognizer?.let { engine -> runCatching { engine.acceptWaveForm(samples, count) }.getOrDefault(false) } ?: false

    /**
     * Partial results carry their text under "partial", while segment and final results use
     * "text".
     */
    override fun partialText(): String = extract(recognizer?.partialResult, "partial")

    override fun segmentText(): String = extract(recognizer?.result, "text")

    override fun finalText(): String = extract(recognizer?.finalResult, "text")

    override fun close() {
        runCatching { recognizer?.close() }
        // Once nulled, every later call returns false or "" instead of reaching a closed engine.
        // Repeated close is harmless.
        recognizer = null
    }

    /** Pull one field out of a result document; empty when absent or unreadable. */
    private fun extract(raw: String?, key: String): String {
        if (raw == null) return ""
        return runCatching { JSONObject(raw).optString(key, "") }.getOrDefault("").trim()
    }

    private companion object {
        /** Vosk's placeholder for any word outside the grammar. */
        const val UNKNOWN = "[unk]"
    }
}
