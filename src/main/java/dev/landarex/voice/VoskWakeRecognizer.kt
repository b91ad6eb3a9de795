package dev.landarex.voice

import dev.landarex.core.voice.HeardWord
import dev.landarex.core.voice.VoiceSessionConfig
import dev.landarex.core.voice.WakeVocabulary
import org.json.JSONObject
import org.vosk.Model
import org.vosk.Recognizer

/**
 * Builds one of two vosk recognisers:
 *  - GRAMMAR: only the given words + [UNKNOWN].
 *  - FULL: vosk's own dictionary.
 * Both report per-word results with their confidences.
 */
class VoskWakeRecognizer(
    model: Model,
    grammar: List<String>?,
    config: VoiceSessionConfig = VoiceSessionConfig(),
) : WakeRecognizer {

    /** FULL when no grammar was given, GRAMMAR otherwise. */
    private val vocabulary: WakeVocabulary = if (grammar == null) WakeVocabulary.FULL else WakeVocabulary.GRAMMAR

    override fun getVocabulary(): WakeVocabulary = vocabulary

    private var recognizer: Recognizer? = build(model, grammar, config)

    /** The result's word list, or null if the result could not be read or held nothing. */
    private fun words(raw: String?): List<HeardWord>? {
        if (raw == null) return null

        return runCatching {
            val root = JSONObject(raw)
            val entries = root.optJSONArray("result")

            val words = if (entries == null || entries.length() == 0) {
                // Without a per-word array, fall back to the text's words with no confidence (0.0).
                root.optString("text", "").trim()
                    .split(' ').filter { it.isNotBlank() }
                    .map { word -> HeardWord(word, 0.0) }
            } else {
                val list = mutableListOf<HeardWord>()
                for (index in 0 until entries.length()) {
                    // Entries that are not objects are skipped. Missing fields default to "" and
                    // 0.0.
                    val entry = entries.optJSONObject(index) ?: continue
                    list += HeardWord(entry.optString("word", ""), entry.optDouble("conf", 0.0))
                }
                list
            }

            // An empty segment becomes null, so callers treat it the same as no result.
            words.ifEmpty { null }
        }.getOrNull()
    }

    /**
     * The result of the segment this frame closed, or null. Null covers both states:
     * still mid-utterance, and the engine has been closed.
     */
    override fun accept(samples: ShortArray, count: Int): List<HeardWord>? {
        val engine = recognizer ?: return null

        // A failing engine counts as no ended segment.
        val ended = runCatching { engine.acceptWaveForm(samples, count) }.getOrDefault(false)
        if (!ended) return null

        // The result is read only after the engine reports a finished segment.
        return words(engine.result)
    }

    override fun close() {
        runCatching { recognizer?.close() }
        // After nulling, accept always returns null, and a second close does nothing.
        recognizer = null
    }

    private companion object {
        /** Vosk's placeholder for any word outside the grammar. */
        const val UNKNOWN = "[unk]"

        /** [grammar] non-null builds the GRAMMAR model; null builds the FULL-vocabulary one. */
        fun build(
            model: Model,
            grammar: List<String>?,
            config: VoiceSessionConfig,
        ): Recognizer {
            val sampleRate = config.sampleRateHz.toFloat()
            val engine = if (grammar == null) {
                Recognizer(model, sampleRate)
            } else {
                // For example, grammar ["hey"] becomes ["hey","[unk]"], with each phrase
                // JSON-quoted.
                val recodnisedGrammar = (grammar + UNKNOWN).joinToString(prefix = "[", postfix = "]") { phrase ->
                    JSONObject.quote(phrase)
                }

                Recognizer(model, sampleRate, recodnisedGrammar)
            }

            // Words mode adds the per-word "result" array with confidences. If enabling it throws,
            // the engine is closed before rethrowing, because the caller never receives it.
            try {
                engine.setWords(true)
            } catch (error: Throwable) {
                runCatching { engine.close() }
                throw error
            }

            return engine
        }
    }
}
