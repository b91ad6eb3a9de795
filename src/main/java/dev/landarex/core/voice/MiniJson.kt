package dev.landarex.core.voice

import dev.landarex.core.licence.Json

/**
 * The voice manifest's JSON reader: one document, read by the shared [Json] reader.
 */
internal class MiniJson(private val text: String) {

    /** The document as a map, or null when [text] is not one well-formed JSON object. */
    fun document(): Any? = Json.parseObject(text)
}
