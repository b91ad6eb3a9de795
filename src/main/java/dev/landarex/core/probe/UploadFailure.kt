/*
 * Builds one diagnostic sentence for an upload attempt from an optional HTTP status prefix, a
 * fixed explanation chosen by the response kind, an optional detail in parentheses, a sentence on
 * whether the Authorization header was sent, and the URL.
 */
package dev.landarex.core.probe

object UploadFailure {

    fun describe(
        response: UploadResponse,
        status: Int?,
        url: String,
        authSent: Boolean,
        tokenLength: Int?,
        detail: String? = null,
    ): String {
        val what = when (response) {
            UploadResponse.ACCEPTED ->
                "accepted"
            UploadResponse.UNAUTHORIZED ->
                "the token was not accepted: it is malformed, or no token was sent. This " +
                    "answer is decided from the request headers alone, so the server did not look " +
                    "the token up -- it never got that far."
            UploadResponse.FORBIDDEN ->
                "the server does not recognise this token, or it has been revoked, or this " +
                    "install already reports under a different token. This answer required a " +
                    "lookup, so the token reached the server and was read."
            UploadResponse.TRANSPORT_FAILURE ->
                "the server could not be reached, or it refused the request"
        }
        val auth = if (authSent) {
            // A null tokenLength drops the length clause, so only the header's presence is
            // reported.
            val length = tokenLength?.let { " (a $it-character token)" }.orEmpty()
            "The Authorization header WAS set on this request$length."
        } else {
            "The Authorization header was NOT set on this request, which is a bug in this app " +
                "rather than a problem with the token."
        }
        val code = status?.let { "HTTP $it -- " }.orEmpty()
        val extra = detail?.let { " ($it)" }.orEmpty()
        // With status 401, no detail and authSent false, the text starts "HTTP 401 -- the token
        // was not accepted..." and ends with the NOT-set sentence, then "URL: " and the URL.
        return "$code$what.$extra $auth URL: $url"
    }
}
