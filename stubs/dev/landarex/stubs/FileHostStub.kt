// Stands for the outside hosts whose callers only GET files or POST data: the dictionary hosts
// (api.translate-assets.example, api.dictionary-host.example), the weather service (met.no's
// locationforecast), Wikipedia ($wiki.wikipedia.org), the YouTube Data API search, the receiver
// probe (api.receiver.example), the speech-model downloads (the Vosk model zip, the Armenian model
// files) and the premium assistant server (https://assistant.example). It serves the files the test
// gives it, stores what is posted, and answers a path from a queue of answers the test fills (the
// assistant's replies); a path it was given nothing for is a 404.
package dev.landarex.stubs

import com.sun.net.httpserver.HttpExchange
import java.io.File

class FileHostStub : StubServer() {

    private class Answer(val status: Int, val body: String?)

    private val files = mutableMapOf<String, File>()
    private val queued = mutableMapOf<String, ArrayDeque<Answer>>()

    /** Serves [file] for GET [path] (the query is not looked at). */
    fun serve(path: String, file: File): FileHostStub {
        synchronized(this) { files[path] = file }
        return this
    }

    /** Queues one answer to the next request on [path]; queued answers go before a file. */
    fun answer(path: String, status: Int, body: String?): FileHostStub {
        synchronized(this) { queued.getOrPut(path) { ArrayDeque() }.addLast(Answer(status, body)) }
        return this
    }

    /** What was posted to [path], in order. */
    fun posted(path: String): List<Request> = requests.filter { it.method == "POST" && it.path == path }

    override fun handle(request: Request, exchange: HttpExchange) {
        val (next, file) = synchronized(this) { queued[request.path]?.removeFirstOrNull() to files[request.path] }
        when {
            next != null -> respond(exchange, next.status, next.body)
            request.method == "GET" && file != null && file.isFile -> serveFile(request, exchange, file)
            // Posted data is kept in the request log.
            request.method == "POST" -> respond(exchange, 202, null as String?)
            else -> respond(exchange, 404, null as String?)
        }
    }

    /** The whole file, or from the offset of a `Range: bytes=N-` on (206), as a download resumes. */
    private fun serveFile(request: Request, exchange: HttpExchange, file: File) {
        val bytes = file.readBytes()
        val type = if (file.name.endsWith(".json")) "application/json" else "application/octet-stream"
        val from = request.headers["range"]?.let { Regex("""^bytes=(\d+)-$""").find(it.trim())?.groupValues?.get(1)?.toLongOrNull() }
        when {
            from == null -> respond(exchange, 200, bytes, type)
            from >= bytes.size -> {
                exchange.responseHeaders.set("Content-Range", "bytes */${bytes.size}")
                respond(exchange, 416, null as String?)
            }
            else -> {
                exchange.responseHeaders.set("Content-Range", "bytes $from-${bytes.size - 1}/${bytes.size}")
                respond(exchange, 206, bytes.copyOfRange(from.toInt(), bytes.size), type)
            }
        }
    }
}
