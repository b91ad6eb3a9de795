package dev.landarex.core.present

import dev.landarex.core.energy.CapacitySource
import dev.landarex.core.energy.PackCapacityChoice
import dev.landarex.core.energy.PackModel
import dev.landarex.core.text.Measure
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim
import dev.landarex.core.text.Wording

/**
 * How the app words the pack capacity.
 *
 * A figure taken from the model default is an assumption, not a finding, so it is worded as
 * "assumed" until the user confirms it themselves.
 */
object CapacityPresentation {

    /** The badge. Says whose number it is: not set, assumed from the model, or confirmed by the user. */
    fun headline(choice: PackCapacityChoice): Say? = when (choice.source) {
        CapacitySource.UNSET -> say(Wording.CAPACITY_NOT_SET)
        // A model default can still lack a figure; kwh() then words it as not known rather than
        // failing.
        CapacitySource.MODEL_DEFAULT -> say(Wording.CAPACITY_ASSUMED, kwh(choice.kwh))
        CapacitySource.CONFIRMED_BY_USER -> say(Wording.CAPACITY_CONFIRMED, kwh(choice.kwh))
    }

    /** The line under the badge. Names the model when the figure is assumed from a known one. */
    fun detail(choice: PackCapacityChoice): Say? = when (choice.source) {
        CapacitySource.UNSET -> say(Wording.CAPACITY_UNSET_DETAIL)
        CapacitySource.MODEL_DEFAULT -> {
            // With no model name, fall back to the unknown-model wording so the detail line never
            // goes empty.
            val model = choice.modelName
            (if (model != null) say(Wording.CAPACITY_ASSUMED_DETAIL_MODEL, verbatim(model)) else null)
                ?: say(Wording.CAPACITY_ASSUMED_DETAIL_UNKNOWN_MODEL)
        }
        CapacitySource.CONFIRMED_BY_USER -> say(Wording.CAPACITY_CONFIRMED_DETAIL)
    }

    /** A caveat while the figure is the model default; null otherwise. */
    fun caveat(choice: PackCapacityChoice): Say? =
        if (choice.source == CapacitySource.MODEL_DEFAULT) say(Wording.CAPACITY_CAVEAT) else null

    /** A model row in the picker: what it is, and when it applies. */
    fun modelNote(model: PackModel): Say =
        say(Wording.CAPACITY_MODEL_ROW, Say.Amount(model.nominalKwh, Measure.KWH), say(model.note))

    /** Why this figure can't be saved — or null if it can. */
    fun rejectionOrNull(kwh: Double?): Say? = when {
        // A missing figure asks for one before any range check, so null never reads as out of
        // range.
        kwh == null -> say(Wording.CAPACITY_ENTER_A_FIGURE)
        // Both bounds are inclusive: 1.0 and 1000.0 save, 0.9 and 1000.1 are rejected.
        kwh < MIN_PLAUSIBLE_KWH || kwh > MAX_PLAUSIBLE_KWH ->
            say(Wording.CAPACITY_OUT_OF_BAND, Say.Amount(MIN_PLAUSIBLE_KWH, Measure.KWH), Say.Amount(MAX_PLAUSIBLE_KWH, Measure.KWH))
        else -> null
    }

    /**
     * These constants also fill the rejection message, so the check and the message always agree.
     */
    const val MIN_PLAUSIBLE_KWH = 1.0

    const val MAX_PLAUSIBLE_KWH = 1000.0

    private fun kwh(value: Double?): Say = if (value != null) Say.Amount(value, Measure.KWH) else say(Wording.NOT_KNOWN)
}
