// Stands for the licence server (BuildConfig.LICENSE_SERVER_URL), which also carries the car-status
// uploads, the remote commands and the update feed. It holds no licence and grants none: every
// activation is refused as an unknown key (403 invalid_key) and every check as a token it never
// issued (401 invalid_token), which LicenceProtocol reads as refused; it never sends a token or a
// key. Since it never issued one, every other call that carries a bearer token (car-status uploads,
// command polls and results) is refused as /validate refuses it. The update manifest and the files
// it links to are files the test gives, served to calls without a token.
// Served over HTTPS (a certificate made on this machine, see StubServer), since the release
// client only speaks https.
package dev.landarex.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File

class LicenceServerStub : StubServer(https = true) {

    private val files = mutableMapOf<String, File>()

    @Volatile
    private var manifest: File? = null

    /** Publishes [file] as the update feed's answer; null publishes nothing (404). */
    fun publish(file: File?): LicenceServerStub {
        manifest = file
        return this
    }

    /** Serves [file] for GET [path], e.g. the apk the manifest links to at `url + path`. */
    fun serve(path: String, file: File): LicenceServerStub {
        synchronized(this) { files[path] = file }
        return this
    }

    override fun handle(request: Request, exchange: HttpExchange) {
        val path = request.path
        when {
            request.method == "POST" && path == ACTIVATE ->
                respond(exchange, 403, """{"error":"invalid_key"}""")
            request.method == "POST" && path == VALIDATE || request.headers["authorization"].orEmpty().startsWith("Bearer ") ->
                respond(exchange, 401, """{"error":"invalid_token"}""")
            request.method == "GET" && path == FEED -> {
                val feed = manifest
                if (feed != null && feed.isFile) respond(exchange, 200, feed.readText()) else respond(exchange, 404, null as String?)
            }
            request.method == "GET" -> {
                val file = synchronized(this) { files[path] }
                if (file != null && file.isFile) respond(exchange, 200, file.readBytes(), "application/vnd.android.package-archive")
                else respond(exchange, 404, null as String?)
            }
            else -> respond(exchange, 404, null as String?)
        }
    }

    private companion object {
        const val ACTIVATE = "/api/v1/license/activate"
        const val VALIDATE = "/api/v1/license/validate"
        const val FEED = "/api/v1/app/releases/latest"
    }
}
