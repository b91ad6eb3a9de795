package dev.landarex.core.ai

import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say

/**
 * What the driver is read for an action the assistant chose.
 */
object ActionReadback {

    /** The music search, with the query read as given. */
    fun music(query: String): Say = say(Wording.VOICE_AI_YOUTUBE_SEARCH, Say.Verbatim(query))

    /**
     * Search plans read their words as given; route plans read the matched place's name,
     * preferring its genitive form.
     */
    fun of(plan: YandexNavi.Plan): Say = when (plan) {
        is YandexNavi.Plan.Search -> say(Wording.VOICE_AI_MAP_SEARCH, Say.Verbatim(plan.words))
        is YandexNavi.Plan.Route -> {
            val name = plan.match.place.name
            val payload = PlaceText.genitive(name)
            // a distance is only read when more than one place shares the name
            val km = plan.distanceKm.takeIf { plan.match.sameName > 1 }
            when {
                // Only with a genitive form and a distance both present is the distance read, in
                // kilometres after the name.
                payload != null && km != null -> say(Wording.VOICE_AI_ROUTE_TO_FAR,
                    Say.Verbatim(payload), Say.Amount(km, Measure.RANGE_KM))
                payload != null -> say(Wording.VOICE_AI_ROUTE_TO, Say.Verbatim(payload))
                // no genitive form: the name is read whole
                else -> say(Wording.VOICE_AI_ROUTE_NAMED, Say.Verbatim(name))
            }
        }
    }
}
