package dev.landarex.core.ai

import java.text.Normalizer

/**
 * Which answers the car is willing to remember.
 */
object ProfileRules {

    const val SINGLE = "single"
    const val MARRIED = "married"

    /** Longest name that is kept. */
    const val MAX_NAME = 30

    /** Longest place that is kept. */
    const val MAX_PLACE = 60

    val AGE = 16..100
    val CHILDREN = 0..20
    val TEMPERATURE = 16..30
    val FAN = 1..7

    /** Characters allowed inside a name, each only right after a letter. */
    private val BETWEEN_LETTERS = setOf(' ', '-', '\'', '’')

    /** Markup has no place in a place. */
    private val MARKUP = "*_#`<>[]{}|\\~^".toSet()

    private val SPACES = Regex("\\s+")

    /**
     * What to keep of [raw] for [field], or `null` when it is not a valid answer.
     */
    fun check(field: ProfileField, raw: String): String? {
        // NFC comes first, so a letter with a combining accent counts as one letter for isName.
        // Runs of whitespace become one space, e.g. "  Anna   Maria " gives "Anna Maria".
        val text = Normalizer.normalize(raw, Normalizer.Form.NFC)
            .trim()
            .replace(SPACES, " ")

        if (text.isEmpty()) return null

        when (field) {
            ProfileField.NAME, ProfileField.SPOUSE ->
                if (text.isName()) return text

            // The number is stored in canonical form, so "025" becomes "25"; "25 years" or an
            // overflow gives null.
            ProfileField.AGE -> return text.number(AGE)
            ProfileField.CHILDREN -> return text.number(CHILDREN)
            ProfileField.TEMPERATURE -> return text.number(TEMPERATURE)
            ProfileField.FAN -> return text.number(FAN)

            ProfileField.MARITAL -> {
                // Case is ignored, and the lowercase word is what gets stored.
                val marital = text.lowercase()
                if (marital == SINGLE || marital == MARRIED) return marital
            }

            ProfileField.HOME, ProfileField.WORK ->
                if (text.isPlace()) return text
        }

        return null
    }

    private fun String.isName(): Boolean {
        if (length > MAX_NAME || !first().isLetter() || !last().isLetter()) return false

        // Index 0 is a letter, so this[it - 1] is never read there. "Anne-Marie" and "O'Neil"
        // pass; "Anne--Marie" and "Anne - Marie" fail.
        return indices.all { this[it].isLetter() || (this[it] in BETWEEN_LETTERS && this[it - 1].isLetter()) }
    }

    /**
     * Digits are allowed here. Tabs and newlines have already become spaces, so the control check
     * catches the rest.
     */
    private fun String.isPlace(): Boolean = length <= MAX_PLACE && none { it in MARKUP || it.isISOControl() }

    private fun String.number(range: IntRange): String? = toIntOrNull()?.takeIf { it in range }?.toString()
}
