package dev.landarex.adb

import android.content.Context
import dev.landarex.core.adb.AdbKeyEncoding
import java.io.File
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.Signature
import java.security.interfaces.RSAPrivateCrtKey
import java.security.spec.PKCS8EncodedKeySpec

/**
 * The app's own ADB key: a 2048-bit RSA key made once and kept in [dir] (PKCS#8), so the user
 * accepts it on the head unit only once.
 *
 * The daemon's AUTH token is signed as adbd expects ([AdbKeyEncoding.signableFor], PKCS#1 v1.5
 * padding); the public key goes out in adbd's own format ([AdbKeyEncoding.publicKeyPayload]).
 */
class AdbKeyStore(private val dir: File) {

    constructor(context: Context) : this(File(context.filesDir, DIR_NAME))

    private val file = File(dir, KEY_FILE)

    /** Loaded or made on first use, then kept for the life of the store. */
    private val key: RSAPrivateCrtKey by lazy { load() ?: create() }

    private fun load(): RSAPrivateCrtKey? {
        if (!file.isFile) return null
        // A file that does not parse as an RSA key is replaced by a new key.
        return runCatching {
            KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(file.readBytes())) as RSAPrivateCrtKey
        }.getOrNull()
    }

    private fun create(): RSAPrivateCrtKey {
        val generator = KeyPairGenerator.getInstance("RSA")
        generator.initialize(AdbKeyEncoding.KEY_BITS)
        val made = generator.generateKeyPair().private as RSAPrivateCrtKey
        dir.mkdirs()
        // Written beside the final name and renamed, so a half-written key is never loaded.
        val tmp = File(dir, "$KEY_FILE.tmp")
        tmp.writeBytes(made.encoded)
        if (!tmp.renameTo(file)) {
            tmp.delete()
        }
        return made
    }

    /** The signature adbd checks for its AUTH token. */
    fun signToken(token: ByteArray): ByteArray {
        // NONEwithRSA applies PKCS#1 v1.5 type-1 padding to the bytes as given, which already
        // carry the SHA-1 DigestInfo prefix.
        val signature = Signature.getInstance("NONEwithRSA")
        signature.initSign(key)
        signature.update(AdbKeyEncoding.signableFor(token))
        return signature.sign()
    }

    /** The `AUTH RSAPUBLICKEY` payload, labelled [label]. */
    fun publicKeyPayload(label: String): ByteArray =
        AdbKeyEncoding.publicKeyPayload(key.modulus, key.publicExponent, label)

    private companion object {
        const val DIR_NAME = "adb"
        const val KEY_FILE = "adbkey"
    }
}
