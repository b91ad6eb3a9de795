package dev.landarex.core.hud

/**
 * One row of the phrase-inference table: a phrase, and the manoeuvre code it maps to.
 */
data class PhraseRule(val phrase: String, val manoeuvre: Int)
