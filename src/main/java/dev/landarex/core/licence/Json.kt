package dev.landarex.core.licence

/**
 * The small JSON reader and writer the server protocols share.
 *
 * Parsed values are: `Map<String, Any?>` for objects (keys in document order), `List<Any?>` for
 * arrays, `String`, `Boolean`, `null`, and numbers as `Long` when they are whole and fit,
 * otherwise `Double`.
 */
object Json {

    /** Parses [text] as one JSON object; anything malformed, or a top level that is not an object, gives null. */
    fun parseObject(text: String): Map<String, Any?>? = try {
        val reader = Reader(text)
        reader.skipSpace()
        val value = reader.value()
        reader.skipSpace()
        @Suppress("UNCHECKED_CAST")
        if (reader.atEnd()) value as? Map<String, Any?> else null
    } catch (e: Malformed) {
        null
    } catch (e: StackOverflowError) {
        null
    }

    /** [text] as a JSON string literal, quotes included. */
    fun quote(text: String): String {
        val out = StringBuilder(text.length + 2).append('"')
        for (c in text) {
            when (c) {
                '"' -> out.append("\\\"")
                '\\' -> out.append("\\\\")
                '\n' -> out.append("\\n")
                '\r' -> out.append("\\r")
                '\t' -> out.append("\\t")
                '\b' -> out.append("\\b")
                '\u000C' -> out.append("\\f")
                else -> if (c < ' ') out.append(String.format("\\u%04x", c.code)) else out.append(c)
            }
        }
        return out.append('"').toString()
    }

    /** One flat object of strings, numbers, booleans and nulls, in the order given. */
    fun objectOf(vararg fields: Pair<String, Any?>): String =
        fields.joinToString(",", "{", "}") { (key, value) -> quote(key) + ":" + literal(value) }

    private fun literal(value: Any?): String = when (value) {
        null -> "null"
        is String -> quote(value)
        is Boolean, is Int, is Long, is Short, is Byte -> value.toString()
        is Double -> if (value.isNaN() || value.isInfinite()) "null" else value.toString()
        is Float -> if (value.isNaN() || value.isInfinite()) "null" else value.toString()
        else -> quote(value.toString())
    }

    private class Malformed : Exception()

    private class Reader(private val s: String) {
        private var i = 0

        fun atEnd(): Boolean = i == s.length

        fun skipSpace() {
            while (i < s.length && (s[i] == ' ' || s[i] == '\n' || s[i] == '\r' || s[i] == '\t')) i++
        }

        private fun fail(): Nothing = throw Malformed()

        private fun peek(): Char = if (i < s.length) s[i] else fail()

        private fun expect(word: String) {
            if (!s.startsWith(word, i)) fail()
            i += word.length
        }

        fun value(): Any? = when (peek()) {
            '{' -> obj()
            '[' -> array()
            '"' -> string()
            't' -> { expect("true"); true }
            'f' -> { expect("false"); false }
            'n' -> { expect("null"); null }
            else -> number()
        }

        private fun obj(): Map<String, Any?> {
            val map = LinkedHashMap<String, Any?>()
            i++
            skipSpace()
            if (peek() == '}') { i++; return map }
            while (true) {
                skipSpace()
                if (peek() != '"') fail()
                val key = string()
                skipSpace()
                if (peek() != ':') fail()
                i++
                skipSpace()
                map[key] = value()
                skipSpace()
                when (peek()) {
                    ',' -> i++
                    '}' -> { i++; return map }
                    else -> fail()
                }
            }
        }

        private fun array(): List<Any?> {
            val list = ArrayList<Any?>()
            i++
            skipSpace()
            if (peek() == ']') { i++; return list }
            while (true) {
                skipSpace()
                list.add(value())
                skipSpace()
                when (peek()) {
                    ',' -> i++
                    ']' -> { i++; return list }
                    else -> fail()
                }
            }
        }

        private fun string(): String {
            i++
            val out = StringBuilder()
            while (true) {
                val c = peek()
                i++
                when {
                    c == '"' -> return out.toString()
                    c == '\\' -> {
                        when (peek()) {
                            '"' -> out.append('"')
                            '\\' -> out.append('\\')
                            '/' -> out.append('/')
                            'b' -> out.append('\b')
                            'f' -> out.append('\u000C')
                            'n' -> out.append('\n')
                            'r' -> out.append('\r')
                            't' -> out.append('\t')
                            'u' -> {
                                if (i + 5 > s.length) fail()
                                val code = s.substring(i + 1, i + 5).toIntOrNull(16) ?: fail()
                                out.append(code.toChar())
                                i += 4
                            }
                            else -> fail()
                        }
                        i++
                    }
                    c < ' ' -> fail()
                    else -> out.append(c)
                }
            }
        }

        private fun number(): Any {
            val start = i
            if (i < s.length && s[i] == '-') i++
            val intStart = i
            while (i < s.length && s[i].isAsciiDigit()) i++
            val intDigits = i - intStart
            if (intDigits == 0 || (intDigits > 1 && s[intStart] == '0')) fail()
            var whole = true
            if (i < s.length && s[i] == '.') {
                whole = false
                i++
                val fracStart = i
                while (i < s.length && s[i].isAsciiDigit()) i++
                if (i == fracStart) fail()
            }
            if (i < s.length && (s[i] == 'e' || s[i] == 'E')) {
                whole = false
                i++
                if (i < s.length && (s[i] == '+' || s[i] == '-')) i++
                val expStart = i
                while (i < s.length && s[i].isAsciiDigit()) i++
                if (i == expStart) fail()
            }
            val text = s.substring(start, i)
            return (if (whole) text.toLongOrNull() else null) ?: text.toDouble()
        }

        private fun Char.isAsciiDigit(): Boolean = this in '0'..'9'
    }
}

/** The string at [key] of a parsed object, or null when it is absent or not a string. */
fun string(m: Map<*, *>, key: String): String? = m[key] as? String

/** The whole number at [key] of a parsed object, or null when it is absent or not a whole number. */
fun long(m: Map<*, *>, key: String): Long? = m[key] as? Long

/** [string] as an extension of the parsed object. */
@JvmName("stringOf")
fun Map<*, *>.string(key: String): String? = string(this, key)

/** [long] as an extension of the parsed object. */
@JvmName("longOf")
fun Map<*, *>.long(key: String): Long? = long(this, key)
