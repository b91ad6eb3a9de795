package dev.landarex.core.present

import dev.landarex.core.car.Decoded
import dev.landarex.core.param.DefaultParams
import dev.landarex.core.param.ParamDef
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.text.Measure
import dev.landarex.core.text.ParamStates
import dev.landarex.core.text.ParamWords
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.Wording

/**
 * A parameter turned into panel rows. A name that is not in [DefaultParams.BY_NAME] produces no
 * row rather than an invented one.
 */
object VehicleReadings {
    /** How [def] shows in [state]: its reading, or why there is none. */
    fun shown(def: ParamDef, state: VehicleState, nowMillis: Long): Shown {
        // With no snapshot at all, every parameter reads as never read, before any per-name
        // lookup.
        val snapshot = state.snapshot ?: return Absence.NEVER_READ
        // A snapshot that lacks this value reports why, using the reason the snapshot keeps for
        // that name.
        val value = snapshot.values[def.name] ?: return Absence.forRejection(
            snapshot.reasonFor(def.name),
        )
        return Shown.Reading(
            value = valueOf(def, value),
            // A frame stamped ahead of this clock counts as age zero, never a negative age.
            ageMillis = (nowMillis - snapshot.producedAtMillis).coerceAtLeast(0),
            held = snapshot.isHeld(def.name),
            unverified = def.unverified,
        )
    }

    /** How an on-request reading of [def] shows; no reading yet when [reading] is null. */
    fun shownOnRequest(def: ParamDef, reading: Decoded?, readAt: Long?, nowMillis: Long): Shown =
        when (reading) {
            is Decoded.Value -> Shown.Reading(
                value = valueOf(def, reading.value),
                ageMillis = (nowMillis - (readAt ?: nowMillis)).coerceAtLeast(0),
                unverified = def.unverified,
            )
            is Decoded.Rejected -> Absence.forRejection(reading.reason)
            // A null reading means none has been fetched yet, which is kept apart from a rejected
            // one.
            null -> Shown.Unknown(say(Wording.READ_ONLY_ON_REQUEST), UnknownKind.NO_READING_YET)
        }

    /**
     * State words for this name come first; a bare number with a plain measure is the fallback.
     */
    private fun valueOf(def: ParamDef, value: Double): Say = ParamStates.words(def.name, value)
        ?: Say.Amount(value, Measure.PLAIN)

    /** True when there are rows and every one is unknown because its parameter is not on this
     * car. An empty list is not absent. */
    fun isAbsentOnThisCar(rows: List<ReadingRow>): Boolean =
        rows.isNotEmpty() && rows.all { (it.shown as? Shown.Unknown)?.kind == UnknownKind.NOT_ON_THIS_CAR }

    /** The row for a named parameter, or null when the catalogue does not know it. */
    fun row(name: String, state: VehicleState, nowMillis: Long): ReadingRow? {
        // An unknown name yields null, so rows() drops it instead of showing an invented row.
        val def = DefaultParams.BY_NAME[name] ?: return null
        return labelled(def, shown(def, state, nowMillis))
    }

    /** The on-request row for a named parameter, or null when the catalogue does not know it. */
    fun rowOnRequest(name: String, onRequest: OnRequestReadings, nowMillis: Long): ReadingRow? {
        val def = DefaultParams.BY_NAME[name] ?: return null
        // Every on-request value shares one readAtMillis. When that is missing, the age counts as
        // zero.
        val shown = shownOnRequest(def, onRequest.values[name], onRequest.readAtMillis, nowMillis)
        return labelled(def, shown)
    }

    /**
     * The rows for [section]'s parameters: read from [onRequest] for an on-request section,
     * otherwise from [state]. Names the catalogue does not know are skipped.
     */
    fun rows(
        section: ReadingSection,
        state: VehicleState,
        onRequest: OnRequestReadings,
        nowMillis: Long,
    ): List<ReadingRow> = section.parameterNames.mapNotNull { name ->
        if (section.onRequest) rowOnRequest(name, onRequest, nowMillis) else row(name, state, nowMillis)
    }

    /** The row for [def]: its label words, or its name verbatim when it has none. */
    private fun labelled(def: ParamDef, shown: Shown): ReadingRow {
        // Without words for the name, the label is the name verbatim and the measure is null.
        val words = ParamWords.INSTANCE.getOF()[def.name]
        return ReadingRow(
            name = def.name,
            label = words?.label?.let(::say) ?: Say.Verbatim(def.name),
            unit = words?.measure,
            shown = shown,
        )
    }
}
