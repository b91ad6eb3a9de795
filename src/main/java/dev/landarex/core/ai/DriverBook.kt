package dev.landarex.core.ai

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * What the driver has chosen the helper to remember:
 *
 * - free lines ("в аптеку по средам")
 * - known facts from [ProfileField], rendered into the turn's ABOUT block
 * - the licence last seen, so another driver does not inherit them
 *
 * Every change is saved through [DriverStore]; turned off, [forTurn]
 * gives nothing.
 */
class DriverBook(private val store: DriverStore) {
    private val _state = MutableStateFlow(store.load())
    val state: StateFlow<DriverState> = _state.asStateFlow()

    private fun change(transform: (DriverState) -> DriverState) {
        // The lock makes read, transform and write one step, so concurrent changes are not lost.
        // Unchanged results are neither published nor saved.
        synchronized(this) {
            val next = transform(_state.value)
            if (next != _state.value) {
                _state.value = next
                store.save(next)
            }
        }
    }

    fun setOn(on: Boolean) = change { it.copy(on = on) }

    fun licenceSeen(licence: String?) {
        // A null licence is ignored and never clears what is kept.
        val plate = licence ?: return
        change { state ->
            val drivers = state.licence != null && state.licence != plate
            state.copy(
                licence = plate,
                // another licence means another driver: the previous
                // driver's facts and lines are dropped
                profile = if (drivers) emptyMap() else state.profile,
                lines = if (drivers) emptyList() else state.lines,
            )
        }
    }

    fun markAsked() = change { it.copy(asked = true) }

    /**
     * Validate and keep one fact. Returns the value actually kept, or
     * null when [ProfileRules] rejects it.
     */
    fun keep(field: ProfileField, raw: String): String? {
        val clean = ProfileRules.check(field, raw) ?: return null
        change {
            var profile = it.profile + (field to clean)
            // a single driver has no spouse to remember
            if (field == ProfileField.MARITAL && clean == "single") profile = profile - ProfileField.SPOUSE
            it.copy(profile = profile)
        }
        return clean
    }

    fun forget(field: ProfileField) = change { state -> state.copy(profile = state.profile - field) }

    fun addLine(raw: String) {
        val line = checkedLine(raw) ?: return
        // Only the newest MAX_LINES survive: adding a sixth line drops the oldest.
        change { it.copy(lines = (it.lines + line).takeLast(MAX_LINES)) }
    }

    /**
     * An index out of range leaves the lines unchanged, so nothing is saved.
     */
    fun deleteLine(index: Int) = change { state ->
        state.copy(lines = state.lines.filterIndexed { i, _ -> i != index })
    }

    /**
     * The on flag, asked flag and licence are kept.
     */
    fun deleteAll() = change {
        it.copy(profile = emptyMap(), lines = emptyList())
    }

    /**
     * The ABOUT block for this turn — what the driver keeps under it.
     * Null while turned off.
     */
    fun forTurn(): DriverContext? {
        // Read once, so the on check and the block come from the same state.
        val snapshot = _state.value
        return snapshot.takeIf { it.on }?.let { state ->
            DriverContext(about = about(state.profile), memory = state.lines)
        }
    }

    companion object {
        /** How many free lines are kept; older ones drop off. */
        const val MAX_LINES = 5

        /** The longest one line can be. */
        const val MAX_LINE = 60

        /**
         * The longest the ABOUT block may grow — facts are added in
         * [ABOUT_ORDER], any that would not fit are skipped.
         */
        const val MAX_ABOUT = 120

        private const val JOIN = "; "

        /** Order in which facts appear in the ABOUT block. */
        private val ABOUT_ORDER = listOf(
            ProfileField.NAME, ProfileField.TEMPERATURE, ProfileField.FAN,
            ProfileField.HOME, ProfileField.WORK, ProfileField.AGE,
            ProfileField.MARITAL, ProfileField.SPOUSE, ProfileField.CHILDREN,
        )

        fun about(profile: Map<ProfileField, String>): String {
            val out = StringBuilder()
            for (field in ABOUT_ORDER) {
                val value = profile[field] ?: continue
                val part = fragment(field, value)
                val next = if (out.isEmpty()) part else JOIN + part
                // The separator counts toward the limit. A fact that does not fit is skipped, but
                // a later, shorter one may still fit: at length 110, "; age 40" (8 chars) makes
                // 118 and is added.
                if (out.length + next.length <= MAX_ABOUT) out.append(next)
            }
            return out.toString()
        }

        private fun fragment(field: ProfileField, value: String): String = when (field) {
            ProfileField.CHILDREN -> "$value children"
            ProfileField.TEMPERATURE -> "usual temperature $value"
            ProfileField.FAN -> "usual fan $value"
            ProfileField.MARITAL -> value
            else -> "${field.wire} $value"
        }

        fun checkedLine(raw: String): String? {
            val line = raw.trim()
            // Line breaks are rejected so each kept line stays a single line when sent.
            return line.takeIf { it.isNotEmpty() && it.length <= MAX_LINE && '\n' !in it && '\r' !in it }
        }
    }
}
