/*
 * Formats numbers and wordings for display in the wrapped Sayer's locale and hands number
 * formatting to Units. Methods that take a Measure pass the formatted number through
 * sayer.withUnit, and the others return the bare number.
 */
package dev.landarex.ui.screens

import dev.landarex.core.present.Units
import dev.landarex.core.text.Measure
import dev.landarex.core.text.ParamStates
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.ui.text.Sayer

class Figures(private val sayer: Sayer) {

    /**
     * This is a getter, so each call reads the sayer's current locale.
     */
    private val locale get() = sayer.locale

    fun whole(value: Double, unit: Measure): String = sayer.withUnit(Units.whole(value, locale), unit)

    fun plain(value: Double): String = Units.whole(value, locale)

    fun fixed(value: Double, fractionDigits: Int, unit: Measure): String =
        sayer.withUnit(Units.fixed(value, fractionDigits, locale), unit)

    fun decimal(value: Double, fractionDigits: Int): String = Units.fixed(value, fractionDigits, locale)

    fun grouped(value: Double, unit: Measure): String = sayer.withUnit(Units.grouped(value, locale), unit)

    fun adaptive(value: Double): String = Units.rawValue(value, locale)

    fun word(wording: Wording): String = sayer.sentence(say(wording))

    /**
     * Returns null when level is null or when ParamStates.words gives no wording for that name and
     * level.
     */
    fun code(name: String, level: Double?): String? =
        level?.let { ParamStates.words(name, it)?.let(sayer::sentence) }
}
