// Stands for the support host (https://api.support-host.example, and the second form
// https://api.example that SupportBundle.ENDPOINT names): POST /api/v1/support/bundles takes a
// multipart upload (`meta` JSON and `file` zip), stores the bundle and answers a short code made
// from the upload's bytes, {"code":"XXX-XXX"}.
package dev.landarex.stubs

import com.sun.net.httpserver.HttpExchange
import java.security.MessageDigest

class SupportHostStub : StubServer() {

    /** A stored bundle: its code, the `meta` part and the zip. */
    class Bundle(val code: String, val meta: String, val zip: ByteArray)

    private val stored = mutableListOf<Bundle>()

    val bundles: List<Bundle> get() = synchronized(stored) { stored.toList() }

    override fun handle(request: Request, exchange: HttpExchange) {
        if (request.method != "POST" || request.path != "/api/v1/support/bundles") {
            respond(exchange, 404, null as String?)
            return
        }
        val boundary = request.headers["content-type"]?.substringAfter("boundary=", "")?.trim('"').orEmpty()
        val parts = if (boundary.isEmpty()) emptyMap() else parts(request.body, boundary)
        val meta = parts["meta"]
        val zip = parts["file"]
        if (meta == null || zip == null) {
            respond(exchange, 400, """{"error":"meta and file are both needed"}""")
            return
        }
        val code = code(request.body)
        synchronized(stored) { stored += Bundle(code, meta.toString(Charsets.UTF_8), zip) }
        respond(exchange, 201, """{"code":"$code"}""")
    }

    /** Six letters and digits of the upload's SHA-256, as XXX-XXX. */
    private fun code(body: ByteArray): String {
        val alphabet = "0123456789ABCDEFGHJKMNPQRSTVWXYZ"
        val digest = MessageDigest.getInstance("SHA-256").digest(body)
        val symbols = (0 until 6).map { alphabet[(digest[it].toInt() and 0xff) % alphabet.length] }.joinToString("")
        return symbols.take(3) + "-" + symbols.drop(3)
    }

    /** The parts of a multipart/form-data body by their field name. */
    private fun parts(body: ByteArray, boundary: String): Map<String, ByteArray> {
        // ISO-8859-1 maps each byte to one char, so indices in the text are indices in the bytes.
        val text = String(body, Charsets.ISO_8859_1)
        val out = mutableMapOf<String, ByteArray>()
        for (chunk in text.split("--$boundary").drop(1)) {
            if (chunk.startsWith("--")) break
            val headEnd = chunk.indexOf("\r\n\r\n")
            if (headEnd < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(chunk.substring(0, headEnd))?.groupValues?.get(1) ?: continue
            out[name] = chunk.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return out
    }
}
