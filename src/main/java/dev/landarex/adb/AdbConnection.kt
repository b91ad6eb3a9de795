package dev.landarex.adb

import android.util.Log
import dev.landarex.core.adb.AdbWire
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.CharBuffer
import java.nio.charset.CodingErrorAction

/**
 * One ADB connection: handshake (with signature auth) and one-shot shell
 * commands over [AdbWire].
 *
 * The handshake answers AUTH rounds from the daemon: it signs the server's
 * token first, and offers the public key on any later token. Receiving CNXN
 * ends it; STLS means the daemon demands TLS.
 *
 * Not safe for concurrent use: there is exactly one reader.
 */
class AdbConnection private constructor(
    private val socket: Socket,
    private val input: DataInputStream,
    private val output: OutputStream,
) : Closeable {

    sealed interface ConnectResult {
        data object Connected : ConnectResult
        /** Daemon answered STLS: it demands TLS. */
        data object NeedsTls : ConnectResult
        data class Failed(val reason: String) : ConnectResult
    }

    internal data class Packet(val header: AdbWire.Header, val payload: ByteArray)

    /** Monotonic per-connection stream id counter (1..n). */
    private var nextLocalId = 1

    private fun handshake(store: AdbKeyStore, timeoutMs: Long): ConnectResult {
        // Set before CNXN goes out, so the first reply is already bounded.
        withReadTimeout(timeoutMs)
        send(A_CNXN, A_VERSION, MAX_PAYLOAD, AdbWire.connectBanner())

        var sentToken = false
        // Every packet read counts as a round, AUTH or not. A daemon waiting for the user to
        // accept the key sends nothing, so the read times out and open reports the IOException.
        repeat(MAX_AUTH_ROUNDS) {
            val packet = readPacket()
            when (packet.header.command) {
                A_CNXN ->
                    return ConnectResult.Connected

                A_STLS ->
                    return ConnectResult.NeedsTls

                A_AUTH -> {
                    // The daemon may only send tokens; any other AUTH type ends the handshake.
                    if (packet.header.arg0 != AUTH_TOKEN) {
                        return ConnectResult.Failed("unexpected AUTH type ${packet.header.arg0}")
                    }
                    // A second AUTH token means the signature was refused; any token after that
                    // re-sends the public key.
                    if (!sentToken) {
                        // First demand: prove possession of the key.
                        send(A_AUTH, AUTH_SIGNATURE, 0, store.signToken(packet.payload))
                        sentToken = true
                    } else {
                        // The daemon refused our signature: offer our public key.
                        send(A_AUTH, AUTH_RSAPUBLICKEY, 0, store.publicKeyPayload("landarex@headunit"))
                    }
                }

                else ->
                    return ConnectResult.Failed(
                        "unexpected ${AdbWire.commandName(packet.header.command)} during handshake"
                    )
            }
        }
        return ConnectResult.Failed("authorisation did not complete in $MAX_AUTH_ROUNDS rounds")
    }

    private fun readPacket(): Packet {
        val raw = ByteArray(HEADER_LENGTH)
        input.readFully(raw)
        val header = AdbWire.decodeHeader(raw)
        if (!header.magicIsValid) throw IOException("ADB header magic is wrong")
        if (!header.payloadLengthIsPlausible) {
            throw IOException("ADB payload length ${header.payloadLength} is implausible")
        }
        // A zero-length payload reads nothing more from the stream.
        val payload = if (header.payloadLength > 0) {
            ByteArray(header.payloadLength).also { input.readFully(it) }
        } else {
            ByteArray(0)
        }
        return Packet(header, payload)
    }

    private fun send(command: Int, arg0: Int, arg1: Int, payload: ByteArray) {
        output.write(AdbWire.encodeHeader(command, arg0, arg1, payload))
        if (payload.isNotEmpty()) output.write(payload)
        output.flush()
    }

    private fun withReadTimeout(timeoutMs: Long) {
        // The clamp keeps soTimeout from ever being 0, which would block reads forever. For
        // example, 10 becomes 250 and 120000 becomes 60000, which always fits in an Int.
        socket.soTimeout = timeoutMs.coerceIn(MIN_SO_TIMEOUT_MS, MAX_SO_TIMEOUT_MS).toInt()
    }

    override fun close() {
        // Errors while closing are swallowed so close can be called more than once.
        runCatching { socket.close() }
    }

    /**
     * Run one shell command on a fresh stream; returns its combined stdout as
     * text. [timeoutMs] is the per-read socket timeout (clamped to 250 ms..60 s).
     * Output beyond [MAX_OUTPUT_CHARS] fails the command with an [IOException].
     *
     * [progress] exposes, live and safely from another thread, whether the
     * daemon opened the stream and whatever it has printed so far.
     */
    fun exec(command: String, timeoutMs: Long, progress: ExecProgress = ExecProgress()): String {
        withReadTimeout(timeoutMs)
        // Ids start at 1 and only grow, so each exec on this connection matches replies by its own
        // id.
        val localId = nextLocalId++
        send(A_OPEN, localId, 0, AdbWire.execDestination(command))

        val out = StringBuilder()
        var remoteId = 0
        var opened = false
        // One decoder for the whole stream, so a character split across WRTEs is kept whole.
        val decoder = Charsets.UTF_8.newDecoder()
            .onMalformedInput(CodingErrorAction.REPLACE)
            .onUnmappableCharacter(CodingErrorAction.REPLACE)
        var pending = ByteArray(0)
        while (true) {
            val packet = readPacket()
            val header = packet.header
            when (header.command) {
                // Packets for another local id match the command but fail this test, so they are
                // dropped without a log line.
                A_OKAY -> if (header.arg1 == localId) {
                    remoteId = header.arg0
                    opened = true
                    progress.opened = true
                }
                A_WRTE -> if (header.arg1 == localId) {
                    // The shell keeps its side open until the command exits,
                    // so WRTEs must be acknowledged or the daemon backs up.
                    remoteId = header.arg0
                    val bytes = pending + packet.payload
                    val inBuf = ByteBuffer.wrap(bytes)
                    val outBuf = CharBuffer.allocate(bytes.size)
                    decoder.decode(inBuf, outBuf, false)
                    pending = ByteArray(inBuf.remaining()).also { inBuf.get(it) }
                    outBuf.flip()
                    val chunk = outBuf.toString()
                    out.append(chunk)
                    progress.append(chunk)
                    // A WRTE can arrive before any OKAY; it still shows the daemon opened the
                    // stream.
                    opened = true
                    progress.opened = true
                    send(A_OKAY, localId, remoteId, ByteArray(0))
                }
                A_CLSE -> if (header.arg1 == localId) {
                    // remoteId is known only after an OKAY or WRTE, so a stream the daemon closed
                    // without opening gets no CLSE back.
                    if (opened) send(A_CLSE, localId, remoteId, ByteArray(0))
                    if (pending.isNotEmpty()) {
                        val tail = pending.toString(Charsets.UTF_8)
                        out.append(tail)
                        progress.append(tail)
                    }
                    return out.toString()
                }
                else -> Log.d(TAG, "ignoring ${AdbWire.commandName(header.command)} on stream $localId")
            }
            // The cap is checked only after a packet has been appended, so output can pass
            // MAX_OUTPUT_CHARS by up to one payload before this throws.
            if (out.length > MAX_OUTPUT_CHARS) {
                throw IOException("command output exceeded $MAX_OUTPUT_CHARS characters")
            }
        }
    }

    /**
     * Thread-safe view of a running exec: open state plus output so far.
     */
    class ExecProgress {
        @Volatile
        var opened: Boolean = false
            internal set

        private val printed = StringBuilder()
        internal fun append(text: String) {
            synchronized(printed) { printed.append(text) }
        }

        val output: String
            get() = synchronized(printed) { printed.toString() }
    }

    companion object {
        private const val TAG = "AdbConnection"

        /** Host that connections are opened to. */
        const val LOOPBACK = "127.0.0.1"

        /** Classic (pre-pairing) adb port. */
        const val CLASSIC_PORT = 5555

        /** Upper bound on packets read during the handshake. */
        private const val MAX_AUTH_ROUNDS = 4

        /** Guards against a misbehaving stream. */
        private const val MAX_OUTPUT_CHARS = 4 * 1024 * 1024

        private const val MIN_SO_TIMEOUT_MS = 250L
        private const val MAX_SO_TIMEOUT_MS = 60_000L

        // ADB wire commands (ASCII, little-endian).
        private const val A_CNXN = 0x4E584E43
        private const val A_AUTH = 0x48545541
        private const val A_STLS = 0x534C5453
        private const val A_OPEN = 0x4E45504F
        private const val A_OKAY = 0x59414B4F
        private const val A_WRTE = 0x45545257
        private const val A_CLSE = 0x45534C43

        private const val A_VERSION = 0x01000001
        private const val MAX_PAYLOAD = 256 * 1024
        private const val HEADER_LENGTH = 24

        // AUTH packet types (arg0).
        private const val AUTH_TOKEN = 1
        private const val AUTH_SIGNATURE = 2
        private const val AUTH_RSAPUBLICKEY = 3

        /**
         * Connect to 127.0.0.1:[port] and perform the handshake.
         *
         * @param connectTimeoutMs cap for the TCP connect itself.
         * @param readTimeoutMs per-read budget, applied to each handshake read
         *   (clamped to 250 ms..60 s); [exec] sets its own per command.
         */
        fun open(
            keys: AdbKeyStore,
            port: Int,
            connectTimeoutMs: Int,
            readTimeoutMs: Long,
        ): Pair<AdbConnection?, ConnectResult> {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(LOOPBACK, port), connectTimeoutMs)
                // Each send flushes small packets, often a bare 24-byte OKAY; no-delay stops them
                // waiting on earlier acks.
                socket.tcpNoDelay = true
                val connection = AdbConnection(
                    socket = socket,
                    input = DataInputStream(socket.getInputStream().buffered(8 * 1024)),
                    output = socket.getOutputStream().buffered(8 * 1024),
                )
                val result = connection.handshake(keys, readTimeoutMs)
                // Only a Connected result hands back a live connection, which the caller must
                // close; every other outcome closes it here.
                return if (result == ConnectResult.Connected) {
                    connection to result
                } else {
                    connection.close()
                    null to result
                }
            } catch (e: IOException) {
                // Timeouts during the handshake arrive here as IOExceptions too, so the socket is
                // closed before reporting Failed.
                runCatching { socket.close() }
                return null to ConnectResult.Failed("${e.javaClass.simpleName}: ${e.message}")
            }
        }
    }
}
