package dev.landarex.core.voice

import dev.landarex.core.text.Wording

/**
 * The set of sentences the assistant can say, as clip entries.
 */
object ClipCatalogue {
    /**
     * Wordings that are not clipped yet; they are held out of [spokenWordings].
     */
    val PENDING_RENDER =
        setOf(
            Wording.VOICE_AI_PLACES_FOUND_2,
            Wording.VOICE_AI_PLACES_FOUND_3,
            Wording.VOICE_AI_PLACES_FOUND_4,
            Wording.VOICE_AI_PLACES_FOUND_5,
            Wording.VOICE_AI_PLACE_1,
            Wording.VOICE_AI_PLACE_2,
            Wording.VOICE_AI_PLACE_3,
            Wording.VOICE_AI_PLACE_4,
            Wording.VOICE_AI_PLACE_5,
            Wording.VOICE_AI_PLACES_WHICH,
            Wording.VOICE_FEATURE_CLIMATE_AUTO,
            Wording.VOICE_FEATURE_SEAT_VENT_DRIVER,
            Wording.VOICE_FEATURE_SEAT_VENT_PASSENGER,
            Wording.VOICE_CONFIRM_MAX_HEATING,
            Wording.VOICE_AI_LIMIT_REACHED,
            Wording.VOICE_FEATURE_COMPRESSOR,
            Wording.VOICE_FEATURE_VENTILATION,
            Wording.VOICE_FEATURE_DUO,
            Wording.VOICE_CONFIRM_MIRRORS_FOLD,
            Wording.VOICE_CONFIRM_MIRRORS_UNFOLD,
            Wording.VOICE_READBACK_MIRRORS_UNFOLD,
            Wording.VOICE_REFUSE_DUAL_UNAVAILABLE,
        )

    /**
     * Wordings the assistant speaks: every VOICE_ wording except
     * [Wording.VOICE_TRIGGER_CLASHES_CLUSTER] and those in [PENDING_RENDER], plus [Wording.LIST_PAIR].
     */
    val spokenWordings: List<Wording> =
        Wording.entries.filter { wording ->
            (wording.name.startsWith("VOICE_") &&
                wording != Wording.VOICE_TRIGGER_CLASHES_CLUSTER &&
                wording !in PENDING_RENDER) ||
                wording == Wording.LIST_PAIR
        }

    /**
     * Every clip entry the assistant can speak: the templated wordings, whole sentences and the
     * Russian clip words.
     */
    fun entries(template: (Wording) -> String?): List<ClipEntry> =
        spokenWordings.flatMap { wording -> template(wording)?.let { ClipTemplate.clips(resourceName(wording), it) }.orEmpty() } +
            WholeSentences.entries(template) +
            RussianClipWords.entries

    fun resourceName(wording: Wording): String = "" + wording.name.lowercase()
}
