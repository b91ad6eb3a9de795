package dev.landarex.adb

import android.util.Log
import dev.landarex.core.helper.awaitBlocking
import dev.landarex.core.net.ServerUrls
import dev.landarex.core.shell.CommandDelivery
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The app's ADB client on the head unit: one [AdbConnection] to 127.0.0.1:[port], opened on
 * first use and kept, over which shell commands run one at a time.
 *
 * [status] tells how the last connection attempt went, for the diagnostics and the connection
 * card.
 */
class AdbClient(
    private val keys: AdbKeyStore,
    private val fixedPort: Int? = null,
) {

    /** [fixedPort], else the setting `landarex.server.adb-port` (read on each use), else the classic port. */
    private val port: Int get() = fixedPort ?: ServerUrls.of("adb-port", AdbConnection.CLASSIC_PORT.toString()).toInt()

    /** How the link to the daemon stands. */
    enum class Status {
        /** No connection has been tried yet (or it was forgotten). */
        NOT_TRIED,
        CONNECTED,
        /** A connection was made and has since been lost or failed. */
        CLOSED,
        /** Nothing listens on the classic port. */
        CLASSIC_PORT_CLOSED,
        /** The daemon demands TLS (wireless debugging with pairing). */
        NEEDS_TLS,
        /** The daemon never accepted our key. */
        NOT_AUTHORISED,
    }

    @Volatile var status: Status = Status.NOT_TRIED
        private set

    /** Commands run one at a time: [AdbConnection] has exactly one reader. */
    private val mutex = Mutex()

    /** Runs the blocking exec, so the caller can stop waiting at the bound. */
    private val execScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile private var connection: AdbConnection? = null

    fun isConnected(): Boolean = connection != null

    /** Drop the connection, so the next command connects afresh. */
    fun forget() {
        connection?.close()
        connection = null
        status = Status.NOT_TRIED
    }

    /** Whether anything accepts a TCP connection on the classic port. */
    suspend fun classicPortAnswers(): Boolean = withContext(Dispatchers.IO) {
        try {
            Socket().use { it.connect(InetSocketAddress(AdbConnection.LOOPBACK, port), PROBE_TIMEOUT_MS) }
            true
        } catch (e: IOException) {
            false
        }
    }

    /** The output of [command], or null when it was not answered in full within [timeoutMs]. */
    suspend fun run(command: String, timeoutMs: Long): String? =
        (deliver(command, timeoutMs) as? CommandDelivery.Answered)?.output

    /** Run [command] in the device's shell and say how it came back. */
    suspend fun deliver(command: String, timeoutMs: Long): CommandDelivery = mutex.withLock {
        withContext(Dispatchers.IO) {
            val conn = connection ?: connect()
                ?: return@withContext CommandDelivery.NotDelivered("no ADB connection ($status)")
            val progress = AdbConnection.ExecProgress()
            val outcome = awaitBlocking(execScope, timeoutMs) {
                runCatching { conn.exec(command, timeoutMs, progress) }
            }
            when {
                outcome == null -> {
                    // The reader is still blocked in the stream; closing the connection ends it.
                    drop(conn)
                    CommandDelivery.Late(progress.output, timeoutMs)
                }
                outcome.isSuccess -> CommandDelivery.Answered(outcome.getOrThrow())
                else -> {
                    drop(conn)
                    val e = outcome.exceptionOrNull()
                    // Once the daemon opened the stream the command ran, whatever came back.
                    if (progress.opened) CommandDelivery.Late(progress.output, timeoutMs)
                    else CommandDelivery.NotDelivered("${e?.javaClass?.simpleName}: ${e?.message}")
                }
            }
        }
    }

    private fun connect(): AdbConnection? {
        val (conn, result) = AdbConnection.open(keys, port, CONNECT_TIMEOUT_MS, HANDSHAKE_TIMEOUT_MS)
        status = when (result) {
            AdbConnection.ConnectResult.Connected -> Status.CONNECTED
            AdbConnection.ConnectResult.NeedsTls -> Status.NEEDS_TLS
            is AdbConnection.ConnectResult.Failed -> when {
                // open reports an exception as "<class>: <message>".
                result.reason.startsWith("ConnectException") -> Status.CLASSIC_PORT_CLOSED
                // A daemon waiting for the user to accept our key sends nothing until the read
                // times out.
                result.reason.startsWith("SocketTimeoutException") -> Status.NOT_AUTHORISED
                else -> Status.CLOSED
            }
        }
        if (conn == null) Log.i(TAG, "ADB connection failed: $result")
        connection = conn
        return conn
    }

    private fun drop(conn: AdbConnection) {
        conn.close()
        if (connection === conn) connection = null
        status = Status.CLOSED
    }

    private companion object {
        const val TAG = "AdbClient"
        const val CONNECT_TIMEOUT_MS = 2_000
        const val PROBE_TIMEOUT_MS = 1_000
        const val HANDSHAKE_TIMEOUT_MS = 10_000L
    }
}
