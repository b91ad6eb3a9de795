package dev.landarex.licence

import dev.landarex.BuildConfig
import dev.landarex.core.licence.SignatureVerifier
import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64

/**
 * The licence's signature check: Ed25519 over the token's payload, against a 32-byte public key,
 * on the platform's own Ed25519.
 */
class Ed25519Verifier private constructor(private val key: PublicKey) : SignatureVerifier {

    /** A signature that is malformed, or that the key did not make, is false. */
    override fun verify(message: ByteArray, signature: ByteArray): Boolean = try {
        val check = Signature.getInstance(ALGORITHM)
        check.initVerify(key)
        check.update(message)
        check.verify(signature)
    } catch (e: Exception) {
        false
    }

    companion object {
        private const val ALGORITHM = "Ed25519"

        /** The length of a raw Ed25519 public key. */
        const val KEY_BYTES = 32

        /** The X.509 SubjectPublicKeyInfo head for an Ed25519 key (OID 1.3.101.112). */
        private val SPKI_HEAD = byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00)

        /** A verifier for the raw 32-byte [publicKey], or null when it is not one. */
        fun of(publicKey: ByteArray): Ed25519Verifier? {
            if (publicKey.size != KEY_BYTES) return null
            return try {
                Ed25519Verifier(KeyFactory.getInstance(ALGORITHM).generatePublic(X509EncodedKeySpec(SPKI_HEAD + publicKey)))
            } catch (e: Exception) {
                null
            }
        }

        /** A verifier for the base64 [publicKey], or null when it is blank or not a key. */
        fun of(publicKey: String): Ed25519Verifier? {
            if (publicKey.isBlank()) return null
            val raw = try {
                Base64.getDecoder().decode(publicKey.trim())
            } catch (e: IllegalArgumentException) {
                return null
            }
            return of(raw)
        }

        /** The verifier of the key built into the app ([BuildConfig.LICENSE_PUBLIC_KEY]); null when there is none. */
        fun builtIn(): SignatureVerifier? = of(BuildConfig.LICENSE_PUBLIC_KEY)
    }
}
