package dev.landarex.core.text

/**
 * How a single value is spelled out as a word instead of a number. A sealed closed set, so
 * adding a new shape forces every `when` over it to handle the new case.
 */
sealed interface ParamEncoding {
    /** An on/off reading, with [on] as the word for the coded value [onValue]. */
    data class Flag(val onValue: Int, val on: Wording) : ParamEncoding

    /** A single coded value: [word] for [value], [otherwise] for any other value. */
    data class Rule(val value: Int, val word: Wording, val otherwise: Wording) : ParamEncoding

    /** A closed discrete code set, with a word per known code. */
    data class Codes(val words: Map<Int, Wording>) : ParamEncoding

    /** A level reading over [span], with optional words for some of its values in [named]. */
    data class Level(val span: IntRange, val named: Map<Int, Wording> = emptyMap()) : ParamEncoding
}
