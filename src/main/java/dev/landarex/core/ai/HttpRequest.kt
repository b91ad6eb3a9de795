package dev.landarex.core.ai

/** One plain GET a tool asks for: the [url] and the request [headers] to send with it. */
data class HttpRequest(
    val url: String,
    val headers: Map<String, String> = emptyMap(),
)
