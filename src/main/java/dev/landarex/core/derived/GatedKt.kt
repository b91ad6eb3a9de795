/*
 * Median of a list of doubles, averaging the two middle values when the count is even.
 */
@file:JvmName("GatedKt")

package dev.landarex.core.derived

fun List<Double>.medianOrNull(): Double? {
    if (isEmpty()) return null
    val s = sorted()
    val mid = s.size / 2
    return if (s.size % 2 == 1) s[mid] else (s[mid] + s[mid - 1]) / 2.0
}
