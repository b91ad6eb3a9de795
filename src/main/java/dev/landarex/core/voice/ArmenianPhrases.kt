package dev.landarex.core.voice

import dev.landarex.core.licence.Json

/**
 * The Armenian phrase library, parsed from a JSON document of version
 * `v` = 1. Only the `hy` entries of `numbers`, `sentences`, `windows`
 * and `commands` are kept. A template may carry {number}, {windows}
 * or {ask} slots ([Template.hasSlots]).
 */
class ArmenianPhrases private constructor(
    val sentences: Map<String, String>,
    val windows: Map<String, String>,
    val numbers: Map<Int, String>,
    val questions: Map<String, Map<String, String>>,
) {
    data class Template(val name: String, val text: String) {
        val hasSlots: Boolean get() = SLOT.containsMatchIn(text)
    }

    /**
     * Every sentence as a `ps_<key>` template, followed by every
     * command question as a `pa_<command>_<group>` template.
     */
    val templates: List<Template> by lazy {
        // Sentences come first, then questions, each in document order because strings keeps
        // insertion order.
        sentences.map { (group, text) -> Template("ps_$group", text) } +
            questions.flatMap { (command, byGroup) ->
                byGroup.map { (group, text) -> Template("pa_${command}_$group", text) }
            }
    }

    companion object {
        private const val HY = "hy"

        val SLOT = Regex("\\{(number|windows|ask)\\}")

        /**
         * A missing or non-object section becomes an empty map, so absent sections give empty
         * collections rather than null.
         */
        @Suppress("UNCHECKED_CAST")
        private fun child(map: Map<String, Any?>, key: String): Map<String, Any?> =
            (map[key] as? Map<String, Any?>) ?: emptyMap()

        /**
         * Non-string values are dropped. The LinkedHashMap keeps the document's order.
         */
        private fun strings(map: Map<String, Any?>): Map<String, String> =
            map.entries
                .mapNotNull { (key, value) -> (value as? String)?.let { key to it } }
                .toMap(LinkedHashMap())

        /** The library in [json], or null when it isn't a version 1 object. */
        @Suppress("UNCHECKED_CAST")
        fun parse(json: String): ArmenianPhrases? {
            val map = Json.parseObject(json) ?: return null
            // Only a Long equal to 1 passes. A version held as another numeric type or as a string
            // is rejected.
            if (map["v"] != 1L) return null

            // Keys that are not integers are dropped.
            val numbers = strings(child(child(map, "numbers"), HY))
                .mapNotNull { (key, value) -> key.toIntOrNull()?.let { it to value } }
                .toMap()
            // A command is left out entirely when it has no hy object or its hy object holds no
            // strings.
            val questions = child(map, "commands")
                .mapNotNull { (command, value) ->
                    ((value as? Map<String, Any?>)?.get(HY) as? Map<String, Any?>)
                        ?.let { strings(it) }
                        ?.takeIf { it.isNotEmpty() }
                        ?.let { command to it }
                }
                .toMap()
            return ArmenianPhrases(
                strings(child(child(map, "sentences"), HY)),
                strings(child(child(map, "windows"), HY)),
                numbers,
                questions,
            )
        }
    }
}
