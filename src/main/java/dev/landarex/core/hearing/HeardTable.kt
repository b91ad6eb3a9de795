package dev.landarex.core.hearing

import dev.landarex.core.licence.Json

/**
 * A typed vocabulary table: word groups, the rows that turn them into commands,
 * fixed phrases and refusal texts. Load one via [parse].
 */
class HeardTable private constructor(
    /** Verb word lists, keyed by group name. */
    val verbs: Map<String, List<String>>,
    /** Object word lists, keyed by group name. */
    val objects: Map<String, List<String>>,
    /** Rows leading from verb and object groups to a command. */
    val rows: List<Row>,
    /** Fixed phrases and the command each gives. */
    val phrases: List<Written>,
    /** Fixed feeling phrases and the command each gives. */
    val feelings: List<Written>,
    /** Numeric commands with their allowed range. */
    val numbers: List<NumberRow>,
    private val refusals: Map<String, Map<String, String>>,
) {

    /** One row: verb groups, an optional object group and amount words, and the command. */
    class Row(
        val objects: String?,
        val verbs: List<String>,
        val amount: List<String>?,
        val command: HeardCommand,
    )

    /** A fixed phrase and the command it gives. */
    class Written(val text: String, val command: HeardCommand)

    class NumberRow(
        val objects: String?,
        val words: List<String>,
        val command: String,
        val min: Long,
        val max: Long,
    )

    /** The names the vehicle can say no to. */
    val refusalNames: Set<String> get() = refusals.keys

    /** Spoken refusal text for [name] in [lang], or null. */
    fun refusal(name: String, lang: String): String? = refusals[name]?.get(lang)

    companion object {
        private fun Any?.form(): HeardCommand.Propose? {
            // Generics are erased, so this cast checks only that the value is a Map; its key types
            // go unchecked.
            val o = this as? Map<String, Any?> ?: return null
            val id = o["propose"] as? String ?: return null
            val slots = o["slots"] as? Map<String, Any?> ?: return null
            return HeardCommand.Propose(id, slots)
        }

        // The return inside map leaves strings() itself, so one non-string element makes the whole
        // list null rather than being skipped.
        private fun Any?.strings(): List<String>? =
            (this as? List<Any?>)?.map { it as? String ?: return null }

        private fun Any?.lists(): Map<String, List<String>>? =
            (this as? Map<*, *>)?.mapKeys { it.key as? String ?: return null }
                ?.mapValues { it.value.strings() ?: return null }

        private fun Any?.objects(): List<Map<String, Any?>>? =
            (this as? List<Any?>)?.map { it as? Map<String, Any?> ?: return null }

        private fun Any?.written(): List<Written>? = objects()?.map { o ->
            Written(o["text"] as? String ?: return null, o["form"].form() ?: return null)
        }

        /** Parse a printed table; null when it is malformed or a row names a verb or object group the table lacks. */
        fun parse(json: String): HeardTable? {
            // Each return null inside the map lambdas below leaves parse, so any bad entry rejects
            // the whole table.
            val o = Json.parseObject(json) ?: return null
            val verbs = o["verbs"].lists() ?: return null
            val objs = o["objects"].lists() ?: return null
            val rows = o["rows"].objects()?.map {
                // A row whose form does not parse falls back to its refuse name; with neither, the
                // table is rejected.
                val form = it["form"].form() ?: HeardCommand.Refuse(it["refuse"] as? String ?: return null)
                val rowVerbs = it["verbs"].strings() ?: return null
                val objects = it["objects"] as? String
                if (rowVerbs.any { v -> v !in verbs }) return null
                if (objects != null && objects !in objs) return null
                // A missing amount gives null, but an amount that is not a string list rejects the
                // table.
                Row(objects, rowVerbs, it["amount"]?.let { a -> a.strings() ?: return null }, form)
            } ?: return null
            val numbers = o["numbers"].objects()?.map {
                val scopedObjects = it["objects"] as? String
                if (scopedObjects != null && scopedObjects !in objs) return null
                // min and max must be Long values; any other type rejects the table.
                NumberRow(
                    scopedObjects,
                    it["words"].strings() ?: return null,
                    it["command"] as? String ?: return null,
                    it["min"] as? Long ?: return null,
                    it["max"] as? Long ?: return null,
                )
            } ?: return null
            // Every refusal text must be a string keyed by language, and the refusals key itself
            // is required.
            val refusals = (o["refusals"] as? Map<*, *>)?.mapKeys { it.key as? String ?: return null }
                ?.mapValues {
                    (it.value as? Map<*, *>)?.mapKeys { l -> l.key as? String ?: return null }
                        ?.mapValues { s -> s.value as? String ?: return null } ?: return null
                } ?: return null
            val phrases = o["phrases"].written() ?: return null
            val feelings = o["feelings"].written() ?: return null
            return HeardTable(verbs, objs, rows, phrases, feelings, numbers, refusals)
        }
    }
}
