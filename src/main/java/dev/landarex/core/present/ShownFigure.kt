/*
 * A number with its decimal count; negative is true only for values below zero.
 */
package dev.landarex.core.present

data class ShownFigure(val value: Double, val decimals: Int) {
    val negative: Boolean get() = value < 0
}
