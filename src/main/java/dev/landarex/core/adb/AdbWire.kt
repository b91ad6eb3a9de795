package dev.landarex.core.adb

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The ADB message layer: a fixed 24-byte header followed by an optional payload.
 *
 * Every command word and every multi-byte field is little-endian, so the conversions are written
 * out one by one.
 */
internal object AdbWire {

    // Commands, as the ASCII of "CNXN"/"AUTH"/... read little-endian.
    const val CMD_CNXN = 0x4e584e43  // "CNXN"
    /**
     * Each word is its four ASCII bytes read little-endian; "STLS" is 53 54 4c 53, which gives
     * 0x534c5453.
     */
    const val CMD_STLS = 0x534c5453  // "STLS"
    const val CMD_AUTH = 0x48545541  // "AUTH"
    const val CMD_OPEN = 0x4e45504f  // "OPEN"
    const val CMD_OKAY = 0x59414b4f  // "OKAY"
    const val CMD_CLSE = 0x45534c43  // "CLSE"
    const val CMD_WRTE = 0x45545257  // "WRTE"

    /** Protocol version we speak. */
    const val VERSION = 0x0100_0001

    /** The 24-byte message header. */
    data class Header(
        val command: Int,
        val arg0: Int,
        val arg1: Int,
        /** Number of payload bytes that follow the header. */
        val payloadLength: Int,
        /** Sum of the payload bytes. */
        val payloadChecksum: Int,
        /** `command` with all bits flipped — lets the receiver spot a desynced stream. */
        val magic: Int,
    ) {
        /**
         * Is `magic` the bitwise inverse of the command? A stream that started in the middle of a
         * packet fails here.
         */
        val magicIsValid: Boolean get() = magic == command.inv()

        /**
         * Could [payloadLength] actually describe a frame? Checked before allocating a buffer for it.
         */
        val payloadLengthIsPlausible: Boolean
            get() = payloadLength in 0..MAX_ACCEPTED_PAYLOAD
    }

    /** The largest payload we accept from a peer. */
    const val MAX_ACCEPTED_PAYLOAD = 1024 * 1024

    /** The largest payload adbd itself will send us. */
    const val MAX_PAYLOAD = 256 * 1024

    /**
     * This is six 4-byte fields: command, arg0, arg1, length, checksum and magic.
     */
    const val HEADER_SIZE = 24

    /** `A_AUTH` sub-types. */
    const val AUTH_TOKEN = 1
    const val AUTH_SIGNATURE = 2
    const val AUTH_RSAPUBLICKEY = 3

    /** Builds a header for [command] carrying a payload.
     *
     * The checksum is always filled in. */
    fun encodeHeader(command: Int, arg0: Int, arg1: Int, payload: ByteArray): ByteArray {
        // This field order must match decodeHeader exactly, or each side misreads the other.
        val out = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        out.putInt(command)
        out.putInt(arg0)
        out.putInt(arg1)
        out.putInt(payload.size)
        // An empty payload has checksum 0.
        out.putInt(checksum(payload))
        out.putInt(command.inv())
        return out.array()
    }

    /** Parses the first [HEADER_SIZE] bytes of [bytes] as a header. */
    fun decodeHeader(bytes: ByteArray): Header {
        // Bytes past HEADER_SIZE are ignored, so a buffer that also holds the payload can be
        // passed as is.
        require(bytes.size >= HEADER_SIZE) { "short ADB header: ${bytes.size} bytes" }
        val inb = ByteBuffer.wrap(bytes, 0, HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        return Header(
            command = inb.int,
            arg0 = inb.int,
            arg1 = inb.int,
            payloadLength = inb.int,
            payloadChecksum = inb.int,
            magic = inb.int,
        )
    }

    /** The payload checksum: the plain byte sum, with no weighting. */
    fun checksum(payload: ByteArray): Int {
        var sum = 0
        // The mask makes bytes of 0x80 and above count as 128..255; 0xFF adds 255, not -1. A full
        // 1 MiB payload sums to at most 267_386_880, which fits in an Int.
        for (b in payload) sum += b.toInt() and 0xff
        return sum
    }

    /**
     * The ASCII name of a command word, for logs and errors; unknown words are shown in hex.
     */
    fun commandName(command: Int): String = when (command) {
        // For an unknown word, %x prints a negative Int as unsigned hex, so the result is always
        // eight digits.
        CMD_CNXN -> "CNXN"
        CMD_STLS -> "STLS"
        CMD_AUTH -> "AUTH"
        CMD_OPEN -> "OPEN"
        CMD_OKAY -> "OKAY"
        CMD_CLSE -> "CLSE"
        CMD_WRTE -> "WRTE"
        else -> String.format("0x%08x", command)
    }

    /** The connect banner, advertising the features we speak (`shell_v2`, `cmd`). */
    fun connectBanner(): ByteArray = "host::features=shell_v2,cmd\u0000".toByteArray(Charsets.UTF_8)

    /** An `exec:` destination for a one-shot non-interactive command. */
    fun execDestination(command: String): ByteArray = "exec:$command\u0000".toByteArray(Charsets.UTF_8)
}
