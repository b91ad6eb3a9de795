package dev.landarex.core.ai

/** One HTTP response: status [code], [body] and the optional caching headers. */
data class HttpResponse(
    val code: Int, val body: String?,
    val lastModified: String? = null,
    val expires: String? = null,
)
