// Shared plumbing of the stand-ins in stubs/ (it stands for no host itself): a small HTTP server,
// or HTTPS with a certificate made on this machine, on 127.0.0.1 on a free port, that records every
// request it gets and points the app's settings (dev.landarex.core.net.ServerUrls) at itself.
package dev.landarex.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import dev.landarex.core.net.ServerUrls
import java.io.Closeable
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.security.cert.Certificate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory

abstract class StubServer(https: Boolean = false) : Closeable {

    /** One request as it arrived. */
    class Request(
        val method: String,
        val path: String,
        val query: String?,
        val headers: Map<String, String>,
        val body: ByteArray,
    ) {
        val text: String get() = body.toString(Charsets.UTF_8)
    }

    private val server: HttpServer
    private val pool: ExecutorService = Executors.newCachedThreadPool()
    private val log = mutableListOf<Request>()
    private val settings = mutableListOf<String>()

    init {
        val at = InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0)
        server = if (https) {
            HttpsServer.create(at, 0).apply { httpsConfigurator = HttpsConfigurator(Tls.context) }
        } else {
            HttpServer.create(at, 0)
        }
        server.createContext("/") { exchange ->
            exchange.use {
                val request = Request(
                    it.requestMethod,
                    it.requestURI.rawPath,
                    it.requestURI.rawQuery,
                    it.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString(",") },
                    it.requestBody.readBytes(),
                )
                synchronized(log) { log += request }
                try {
                    handle(request, it)
                } catch (e: Throwable) {
                    respond(it, 500, e.javaClass.simpleName)
                }
            }
        }
        server.executor = pool
        server.start()
    }

    /** The base URL of this stand-in, e.g. `http://127.0.0.1:40123`. */
    val url: String = "${if (https) "https" else "http"}://127.0.0.1:${server.address.port}"

    /** Every request so far, in order. */
    val requests: List<Request> get() = synchronized(log) { log.toList() }

    /** Answers [request]; runs on the server's threads. */
    protected abstract fun handle(request: Request, exchange: HttpExchange)

    /**
     * Points the app's setting [name] (see ServerUrls) at this stand-in, [path] appended to its
     * URL; [close] clears it again.
     */
    fun pointAppAt(name: String, path: String = ""): StubServer {
        System.setProperty(ServerUrls.PREFIX + name, url + path)
        synchronized(settings) { settings += name }
        return this
    }

    override fun close() {
        synchronized(settings) { settings.forEach { System.clearProperty(ServerUrls.PREFIX + it) } }
        server.stop(0)
        pool.shutdownNow()
    }

    protected fun respond(exchange: HttpExchange, status: Int, body: String?, type: String = "application/json; charset=utf-8") =
        respond(exchange, status, body?.toByteArray(Charsets.UTF_8), type)

    protected fun respond(exchange: HttpExchange, status: Int, body: ByteArray?, type: String) {
        if (body == null || body.isEmpty()) {
            exchange.sendResponseHeaders(status, -1)
            return
        }
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /**
     * The certificate of the HTTPS stand-ins: a key pair made once per run by the JDK's keytool for
     * 127.0.0.1. The client side of this JVM is made to trust that certificate, and only it. Each
     * Robolectric sandbox loads this class anew: the key file, named by a system property, is the
     * run's one, so that every sandbox's stand-ins are trusted.
     */
    private object Tls {
        private const val PASS = "stand-in"
        private const val KEYS = "landarex.stub.tls"

        val context: SSLContext by lazy {
            val file = System.getProperty(KEYS)?.let(::File) ?: File(Files.createTempDirectory("landarex-stub-tls").toFile(), "stub.p12").also {
                it.parentFile.deleteOnExit()
                it.deleteOnExit()
                val keytool = File(System.getProperty("java.home"), "bin/keytool").path
                val process = ProcessBuilder(
                    keytool, "-genkeypair", "-alias", "stub", "-keyalg", "EC", "-groupname", "secp256r1",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
                    "-storetype", "PKCS12", "-keystore", it.path, "-storepass", PASS, "-keypass", PASS,
                ).redirectErrorStream(true).start()
                val said = process.inputStream.bufferedReader().readText()
                check(process.waitFor() == 0) { "keytool failed: $said" }
                System.setProperty(KEYS, it.path)
            }
            val keys = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, PASS.toCharArray()) } }
            val cert: Certificate = keys.getCertificate("stub")
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASS.toCharArray()) }
            val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", cert) }
            val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }
            val server = SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
            val client = SSLContext.getInstance("TLS").apply { init(null, tmf.trustManagers, null) }
            HttpsURLConnection.setDefaultSSLSocketFactory(client.socketFactory)
            // The JDK's TLS tables are filled on the first socket; under the Conscrypt provider that
            // Robolectric puts first for each test they fail to fill, so they are filled here.
            client.socketFactory.createSocket().close()
            server
        }
    }
}
