// Stands for the licence server (BuildConfig.LICENSE_SERVER_URL), which also carries the car-status
// uploads, the remote commands and the update feed. It holds no licence and grants none: every
// activation is refused as an unknown key (403 invalid_key) and every check as a token it never
// issued (401 invalid_token), which LicenceProtocol reads as refused; it never sends a token or a
// key. Car-status uploads are stored; command polls answer from a queue the test fills and command
// results are stored; the update manifest and the files it links to are files the test gives.
// Served over HTTPS (a certificate made on this machine, see StubServer), since the release
// client only speaks https.
package dev.landarex.stubs

import com.sun.net.httpserver.HttpExchange
import dev.landarex.core.licence.Json
import java.io.File

class LicenceServerStub : StubServer(https = true) {

    private val commands = ArrayDeque<String>()
    private val handedOut = mutableSetOf<String>()
    private val results = mutableMapOf<String, String>()
    private val statusRecords = mutableListOf<String>()
    private val files = mutableMapOf<String, File>()

    @Volatile
    private var manifest: File? = null

    /** The car-status uploads, as posted. */
    val carStatus: List<String> get() = requests.filter { it.path == STATUS }.map { it.text }

    /** The command results posted, by command id. */
    val commandResults: Map<String, String> get() = synchronized(this) { results.toMap() }

    /** Queues a command (the JSON object of `command` in the poll answer) for the next poll. */
    fun queueCommand(commandJson: String): LicenceServerStub {
        synchronized(this) { commands.addLast(commandJson) }
        return this
    }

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
            request.method == "POST" && path == VALIDATE ->
                respond(exchange, 401, """{"error":"invalid_token"}""")
            request.method == "POST" && path == STATUS -> carStatus(request, exchange)
            request.method == "POST" && path == POLL -> {
                val next = synchronized(this) {
                    commands.removeFirstOrNull()?.also { command ->
                        (Json.parseObject(command)?.get("id") as? String)?.let { handedOut += it }
                    }
                }
                if (next == null) respond(exchange, 204, null as String?) else respond(exchange, 200, """{"command":$next}""")
            }
            request.method == "POST" && RESULT.matches(path) -> {
                val id = RESULT.find(path)!!.groupValues[1]
                val known = synchronized(this) { (id in handedOut).also { if (it) results[id] = request.text } }
                respond(exchange, if (known) 202 else 404, null as String?)
            }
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

    /** Stores the records; counts those it had already stored as duplicates. */
    private fun carStatus(request: Request, exchange: HttpExchange) {
        val records = Json.parseObject(request.text)?.get("records") as? List<*>
        if (records == null) {
            respond(exchange, 400, """{"error":"no records"}""")
            return
        }
        var accepted = 0
        var duplicates = 0
        synchronized(this) {
            for (record in records) {
                val key = record.toString()
                if (key in statusRecords) duplicates++ else { statusRecords += key; accepted++ }
            }
        }
        respond(exchange, 202, """{"accepted":$accepted,"duplicates":$duplicates,"receivedAt":${System.currentTimeMillis() / 1000}}""")
    }

    private companion object {
        const val ACTIVATE = "/api/v1/license/activate"
        const val VALIDATE = "/api/v1/license/validate"
        const val STATUS = "/api/v1/car/status"
        const val POLL = "/api/v1/car/commands/poll"
        const val FEED = "/api/v1/app/releases/latest"
        val RESULT = Regex("^/api/v1/car/commands/([^/]+)/result$")
    }
}
