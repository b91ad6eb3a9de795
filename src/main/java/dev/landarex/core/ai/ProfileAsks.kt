package dev.landarex.core.ai

import dev.landarex.core.licence.Json
import dev.landarex.core.voice.SpeechLanguage

/**
 * The wording of the profile interview for every [SpeechLanguage], read from the `profile`
 * block of the ruleset JSON.
 */
class ProfileAsks private constructor(private val tongues: Map<String, Tongue>) {

    /**
     * Never throws for an instance built by parse, which requires an entry for every language.
     */
    fun of(language: SpeechLanguage): Tongue = tongues.getValue(language.wire)

    /** Everything the car says in one language. */
    class Tongue(
        val intro: String,
        private val questions: Map<ProfileField, String>,
        /** Carries a `{value}` slot for the answer that is read back. */
        private val saidBack: String,
        val done: String,
        private val skip: List<List<String>>,
    ) {
        // Only fields in ProfileSetup.QUESTIONS are present; asking for any other field throws
        // NoSuchElementException.
        fun question(field: ProfileField): String = questions.getValue(field)
        fun saidBack(value: String): String = saidBack.replace(VALUE, value)

        // A phrase matches only as an unbroken run of heard words, so text shorter than every
        // phrase never skips.
        fun skips(text: String): Boolean {
            val heard = PremiumAsks.normalise(text)
            return skip.any { phrase ->
                heard.windowed(phrase.size).any { it == phrase }
            }
        }
    }

    companion object {
        private const val VALUE = "{value}"

        /** Null when the ruleset has no `profile` block, or any language lacks a sentence it needs. */
        fun parse(json: String): ProfileAsks? {
            val profile = Json.parseObject(json)?.get("profile") as? Map<String, Any?> ?: return null
            // The return null leaves parse itself, so one incomplete language rejects the whole
            // ruleset.
            val tongues = SpeechLanguage.entries.associate { language ->
                language.wire to (tongueOf(profile[language.wire] as? Map<String, Any?>) ?: return null)
            }
            return ProfileAsks(tongues)
        }

        private fun tongueOf(raw: Map<String, Any?>?): Tongue? {
            raw ?: return null
            val questions = ProfileSetup.QUESTIONS.associateWith { field ->
                raw[field.wire] as? String ?: return null
            }
            // Skip phrases are optional. Non-strings are dropped, and so are empty phrases,
            // because windowed(0) in skips would throw.
            val skip = (raw["skip"] as? List<*>)
                ?.mapNotNull { it as? String }
                ?.map(PremiumAsks::normalise)
                ?.filter { it.isNotEmpty() }
                .orEmpty()
            // A said_back without the {value} slot is rejected, since the answer could not be read
            // back.
            return Tongue(
                intro = raw["intro"] as? String ?: return null,
                questions = questions,
                saidBack = (raw["said_back"] as? String)?.takeIf { VALUE in it } ?: return null,
                done = raw["done"] as? String ?: return null,
                skip = skip,
            )
        }
    }
}
