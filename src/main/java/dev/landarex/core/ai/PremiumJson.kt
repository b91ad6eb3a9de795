/*
 * Serialises a tree of values into compact JSON text with no whitespace by recursing through
 * append into one StringBuilder. Map entries are written in the map's iteration order.
 */
package dev.landarex.core.ai

import dev.landarex.core.licence.Json

/**
 * Minimal JSON *writer*; strings are quoted with [Json].
 */
object PremiumJson {

    /** Renders maps, lists, strings, numbers and booleans. Anything else throws. */
    fun write(value: Any?): String {
        val builder = StringBuilder()
        append(builder, value)
        return builder.toString()
    }

    private fun append(builder: StringBuilder, value: Any?) {
        when (value) {
            null -> builder.append("null")
            is String -> builder.append(Json.quote(value))
            is Boolean, is Int, is Long -> builder.append(value.toString())
            is Double -> {
                // Infinity and NaN have no JSON form.
                require(!value.isInfinite() && !value.isNaN()) { "not a JSON number" }
                // Kotlin's text for a finite Double is a valid JSON number: 2.5 stays 2.5, and
                // 1e10 becomes 1.0E10.
                builder.append(value.toString())
            }
            is Map<*, *> -> {
                builder.append('{')
                value.entries.forEachIndexed { index, (key, entry) ->
                    if (index > 0) builder.append(',')
                    // Keys must be strings; any other key type fails this cast with a
                    // ClassCastException.
                    builder.append(Json.quote(key as String))
                    builder.append(':')
                    append(builder, entry)
                }
                builder.append('}')
            }
            is List<*> -> {
                builder.append('[')
                value.forEachIndexed { index, entry ->
                    if (index > 0) builder.append(',')
                    append(builder, entry)
                }
                builder.append(']')
            }
            else -> throw IllegalArgumentException("not a JSON value")
        }
    }
}
