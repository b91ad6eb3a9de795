package dev.landarex.core.adb

import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import java.util.regex.Pattern

/**
 * Getting our RSA public key into the shape adbd parses.
 *
 * ## What adbd actually parses
 *
 * ```c
 * struct key_struct {
 *     uint32_t modulus_size_words;   // must be 64
 *     uint32_t n0inv;
 *     uint8_t  modulus[256];         // little-endian
 *     uint8_t  rr[256];              // little-endian
 *     uint32_t exponent;
 * } __attribute__((packed));
 * ```
 *
 * This is not standard ASN.1: it is little-endian limbs plus two precomputed Montgomery
 * constants, so the byte order has to be right.
 *
 * Nothing here verifies a signature or runs a cipher; it only repackages bytes into that layout.
 */
internal object AdbKeyEncoding {

    /** The only modulus size adbd accepts: 2048 bits. */
    const val KEY_BITS = 2048
    const val MODULUS_BYTES = KEY_BITS / 8          // 256
    const val MODULUS_WORDS = KEY_BITS / 32         // 64
    /**
     * The fields must be written in key_struct order, because adbd reads them at fixed offsets.
     */
    const val ENCODED_SIZE = 4 + 4 + MODULUS_BYTES * 2 + 4  // 524

    /** 2^32, which is what the Montgomery constant n0inv is taken modulo. */
    private val TWO_POW_32 = BigInteger.ONE.shiftLeft(32)

    /**
     * Encodes a public key into adbd's key structure.
     *
     * @param modulus must be between `KEY_BITS - 8` and [KEY_BITS] bits long.
     */
    fun encodePublicKey(modulus: BigInteger, exponent: BigInteger): ByteArray {
        // A 2040 to 2048 bit modulus still fits the 256-byte field; shorter values are zero-padded
        // at the high end.
        require(modulus.bitLength() in (KEY_BITS - 8)..KEY_BITS) {
            "adbd only accepts a $KEY_BITS-bit modulus; got ${modulus.bitLength()} bits"
        }

        val out = ByteBuffer.allocate(ENCODED_SIZE).order(ByteOrder.LITTLE_ENDIAN)
        out.putInt(MODULUS_WORDS)
        // modInverse throws ArithmeticException for an even modulus, because it has no inverse mod
        // 2^32.
        out.putInt(n0inv(modulus))
        out.put(toFixedLittleEndian(modulus, MODULUS_BYTES))
        out.put(toFixedLittleEndian(rr(modulus), MODULUS_BYTES))
        // Only the low 32 bits of the exponent are written; 65537 becomes the bytes 01 00 01 00.
        out.putInt(exponent.toInt())
        return out.array()
    }

    /**
     * `-n^-1 mod 2^32`, the constant for Montgomery multiplication on 32-bit words.
     */
    fun n0inv(modulus: BigInteger): Int {
        // Only the low 32 bits of n affect an inverse taken mod 2^32.
        val n = modulus.mod(TWO_POW_32)
        val inverse = n.modInverse(TWO_POW_32)
        // The value is below 2^32, so toInt keeps its uint32 bit pattern; n ≡ 1 gives 0xFFFFFFFF,
        // which reads as -1.
        return inverse.negate().mod(TWO_POW_32).toInt()
    }

    /** `RR = 2^(KEY_BITS * 2) mod n`, the other Montgomery constant carried in the key. */
    fun rr(modulus: BigInteger): BigInteger =
        BigInteger.ONE.shiftLeft(KEY_BITS * 2).mod(modulus)

    /**
     * Encodes [value] as exactly [size] little-endian bytes.
     *
     * JVM `BigInteger` is big-endian and may carry a leading sign byte, so this strips that and
     * refuses anything that does not fit rather than truncating it silently.
     */
    fun toFixedLittleEndian(value: BigInteger, size: Int): ByteArray {
        require(value.signum() >= 0) { "negative value in a key structure" }
        // This is minimal big-endian two's complement, so a 2048-bit value with its top bit set
        // comes out as 257 bytes with a leading zero.
        val bigEndian = value.toByteArray()
        val out = ByteArray(size)
        var i = bigEndian.size - 1
        var o = 0
        // Reversing puts the least significant byte at out[0]; any unfilled high bytes stay zero.
        while (i >= 0 && o < size) {
            out[o++] = bigEndian[i--]
        }
        // Anything left over has to be the sign byte, i.e. zero. If not, the value does not fit.
        while (i >= 0) {
            // A nonzero leftover byte means the value needs more than size bytes.
            require(bigEndian[i].toInt() == 0) { "value does not fit in $size bytes" }
            i--
        }
        return out
    }

    /**
     * The block to be signed for adbd's auth token: the SHA-1 DigestInfo prefix followed by the
     * token, framed the way PKCS#1 v1.5 wants a SHA-1 digest.
     */
    fun signableFor(token: ByteArray): ByteArray = SHA1_DIGEST_INFO_PREFIX + token

    /**
     * Builds the public key payload: the base64-encoded key structure, a space, and the label,
     * terminated by a NUL byte. Characters outside `[A-Za-z0-9_.@-]` in the label become `_`.
     */
    fun publicKeyPayload(modulus: BigInteger, exponent: BigInteger, comment: String): ByteArray {
        val keyB64 = Base64.getEncoder().encodeToString(encodePublicKey(modulus, exponent))
        // A space in the label becomes `_`, so the single space before it stays the only
        // separator.
        val label = Pattern.compile("[^A-Za-z0-9_.@-]").matcher(comment).replaceAll("_")
        return "$keyB64 $label\u0000".toByteArray(Charsets.US_ASCII)
    }

    /**
     * `SEQUENCE { SEQUENCE { OID 1.3.14.3.2.26, NULL }, OCTET STRING(20) }`.
     *
     * The ASN.1 DigestInfo header for SHA-1, hard-coded because it is a fixed byte sequence.
     */
    val SHA1_DIGEST_INFO_PREFIX = byteArrayOf(
        0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14,
    )
}
