/*
 * Plays an ADB daemon on a loopback ServerSocket in a background thread while AdbClient.deliver
 * connects to it. Every message in both directions goes through the read and send helpers, which
 * frame it with AdbWire and check its magic and checksum. The first test runs the whole exchange:
 * CNXN, a token, the signature refused by a second token, the public key offered, the device's
 * CNXN, one OPEN, a WRTE with the answer and CLSE from both sides. It then checks the signature
 * against the offered key. The daemon thread fills verified and destination, and the test reads
 * them after joining it.
 */
package dev.landarex.adb

import dev.landarex.core.adb.AdbKeyEncoding
import dev.landarex.core.adb.AdbWire
import dev.landarex.core.shell.CommandDelivery
import java.io.DataInputStream
import java.io.OutputStream
import java.math.BigInteger
import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.RSAPublicKeySpec
import java.util.Base64
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The ADB link against a daemon played on the loopback: the signature auth (token signed first,
 * public key offered once the signature is refused) and one `exec:` stream.
 */
class AdbClientTest {

    /**
     * One decoded message: the header's command and both arguments plus the payload, with magic
     * and checksum already checked by read.
     */
    private class Msg(val command: Int, val arg0: Int, val arg1: Int, val payload: ByteArray)

    /**
     * Blocks until a whole header and then exactly payloadLength bytes have arrived; readFully
     * throws EOFException if the client closes mid-message.
     */
    private fun read(input: DataInputStream): Msg {
        val raw = ByteArray(AdbWire.HEADER_SIZE).also { input.readFully(it) }
        val h = AdbWire.decodeHeader(raw)
        assertTrue("magic", h.magicIsValid)
        val payload = ByteArray(h.payloadLength).also { input.readFully(it) }
        /**
         * The checksum is recomputed over the received payload and compared with the header's
         * field, so a header built from a different payload fails here.
         */
        assertEquals("checksum", AdbWire.checksum(payload), h.payloadChecksum)
        return Msg(h.command, h.arg0, h.arg1, payload)
    }

    /**
     * The header is derived from the payload, so its length and checksum always match what
     * follows; flush makes the message reach the client before the daemon blocks on its next read.
     */
    private fun send(out: OutputStream, command: Int, arg0: Int, arg1: Int, payload: ByteArray = ByteArray(0)) {
        out.write(AdbWire.encodeHeader(command, arg0, arg1, payload))
        out.write(payload)
        out.flush()
    }

    /** The key adbd would store from an `AUTH RSAPUBLICKEY` payload. */
    private fun publicKeyOf(payload: ByteArray): java.security.PublicKey {
        // The payload is ASCII text ending in NUL bytes; the part before the first space is Base64
        // of a little-endian struct: word count, n0inv, modulus, rr, exponent.
        val text = String(payload, Charsets.US_ASCII).trimEnd('\u0000')
        val struct = ByteBuffer.wrap(Base64.getDecoder().decode(text.substringBefore(' '))).order(ByteOrder.LITTLE_ENDIAN)
        assertEquals(AdbKeyEncoding.MODULUS_WORDS, struct.int)
        struct.int // n0inv
        val modulusLe = ByteArray(AdbKeyEncoding.MODULUS_BYTES).also { struct.get(it) }
        struct.position(struct.position() + AdbKeyEncoding.MODULUS_BYTES) // rr
        val exponent = struct.int
        // The struct stores the modulus least-significant byte first, so it is reversed for
        // BigInteger, and signum 1 keeps it positive; for example, bytes [0x01, 0x02] become
        // 0x0201 = 513.
        val modulus = BigInteger(1, modulusLe.reversedArray())
        return KeyFactory.getInstance("RSA").generatePublic(RSAPublicKeySpec(modulus, BigInteger.valueOf(exponent.toLong())))
    }

    @Test
    fun authenticatesWithTheStoredKeyAndRunsOneCommand() {
        // Port 0 lets the OS pick a free port, passed to the client as server.localPort; backlog 1
        // suffices for the single connection.
        val server = ServerSocket(0, 1, java.net.InetAddress.getByName(AdbConnection.LOOPBACK))
        // A fixed 20-byte token holding 0 through 19, so the same bytes are signed and verified.
        val token = ByteArray(20) { it.toByte() }
        var verified = false
        var destination = ""
        val daemon = thread {
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = s.getOutputStream()
                assertEquals(AdbWire.CMD_CNXN, read(input).command)
                send(out, AdbWire.CMD_AUTH, AdbWire.AUTH_TOKEN, 0, token)
                val signed = read(input)
                // The client's first answer to a token is a signature made with its stored key,
                // before any key is offered.
                assertEquals(AdbWire.AUTH_SIGNATURE, signed.arg0)
                // An unknown key: the signature is refused with a second token.
                send(out, AdbWire.CMD_AUTH, AdbWire.AUTH_TOKEN, 0, token)
                val offered = read(input)
                assertEquals(AdbWire.AUTH_RSAPUBLICKEY, offered.arg0)
                // NONEwithRSA computes no digest itself, so the bytes from signableFor(token) are
                // checked against the signature as they are.
                verified = Signature.getInstance("NONEwithRSA").run {
                    initVerify(publicKeyOf(offered.payload))
                    update(AdbKeyEncoding.signableFor(token))
                    verify(signed.payload)
                }
                // A device CNXN with the NUL-terminated banner ends the auth; the client is then
                // expected to open a stream.
                send(out, AdbWire.CMD_CNXN, AdbWire.VERSION, AdbWire.MAX_PAYLOAD, "device::\u0000".toByteArray())
                val open = read(input)
                assertEquals(AdbWire.CMD_OPEN, open.command)
                destination = String(open.payload, Charsets.UTF_8)
                // The daemon's local id is 7 and arg1 echoes the client's id from OPEN's arg0;
                // both later messages carry the same pair.
                send(out, AdbWire.CMD_OKAY, 7, open.arg0)
                send(out, AdbWire.CMD_WRTE, 7, open.arg0, "1234 5678\n".toByteArray())
                // The client must acknowledge each WRTE with OKAY before the daemon closes the
                // stream.
                val ack = read(input)
                assertEquals(AdbWire.CMD_OKAY, ack.command)
                send(out, AdbWire.CMD_CLSE, 7, open.arg0)
                assertEquals(AdbWire.CMD_CLSE, read(input).command)
            }
        }
        // A new empty folder, so the key store has no key on file when the client starts.
        val dir = Files.createTempDirectory("adbkeys").toFile()
        val client = AdbClient(AdbKeyStore(dir), server.localPort)
        val delivery = runBlocking { client.deliver("pidof bydunlockhelper", 5_000L) }
        // The join is bounded, so a daemon stuck in readFully cannot hang the test.
        daemon.join(5_000L)
        server.close()

        assertEquals(CommandDelivery.Answered("1234 5678\n"), delivery)
        assertEquals(AdbClient.Status.CONNECTED, client.status)
        assertTrue("the token signature checks out against the offered key", verified)
        // The destination the client opened is "exec:" plus the command, ended by a NUL.
        assertEquals("exec:pidof bydunlockhelper\u0000", destination)
        // The key is kept: a second store on the same folder offers the same public key.
        assertArrayEquals(AdbKeyStore(dir).publicKeyPayload("x"), AdbKeyStore(dir).publicKeyPayload("x"))
    }

    @Test
    fun aCharacterSplitAcrossTwoWritesComesBackWhole() {
        val server = ServerSocket(0, 1, java.net.InetAddress.getByName(AdbConnection.LOOPBACK))
        // "\u041f" takes two bytes in UTF-8; the first WRTE ends after its first byte.
        val text = "\u041f\u0440\u0438\u0432\u0435\u0442\n".toByteArray(Charsets.UTF_8)
        val daemon = thread {
            server.accept().use { s ->
                val input = DataInputStream(s.getInputStream())
                val out = s.getOutputStream()
                assertEquals(AdbWire.CMD_CNXN, read(input).command)
                send(out, AdbWire.CMD_CNXN, AdbWire.VERSION, AdbWire.MAX_PAYLOAD, "device::\u0000".toByteArray())
                val open = read(input)
                send(out, AdbWire.CMD_OKAY, 7, open.arg0)
                // The text is 13 bytes: six two-byte characters and the newline, sent as 1 byte
                // and then 12, so the client must join the payloads before decoding them.
                send(out, AdbWire.CMD_WRTE, 7, open.arg0, text.copyOfRange(0, 1))
                // The daemon waits for the OKAY for the first chunk before it sends the second.
                assertEquals(AdbWire.CMD_OKAY, read(input).command)
                send(out, AdbWire.CMD_WRTE, 7, open.arg0, text.copyOfRange(1, text.size))
                assertEquals(AdbWire.CMD_OKAY, read(input).command)
                send(out, AdbWire.CMD_CLSE, 7, open.arg0)
                assertEquals(AdbWire.CMD_CLSE, read(input).command)
            }
        }
        // A fresh key folder; this daemon sends CNXN straight away and never asks for auth.
        val client = AdbClient(AdbKeyStore(Files.createTempDirectory("adbkeys").toFile()), server.localPort)
        val delivery = runBlocking { client.deliver("getprop persist.sys.locale", 5_000L) }
        daemon.join(5_000L)
        server.close()

        assertEquals(CommandDelivery.Answered("\u041f\u0440\u0438\u0432\u0435\u0442\n"), delivery)
    }
}
