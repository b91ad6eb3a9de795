package dev.landarex.core.ai

import java.security.KeyFactory
import java.security.PrivateKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64

/**
 * The user's own Yandex.Navigator signing pair: the [clientId] sent with each deep link and the
 * private key that signs it. The signature is RSA over SHA-256 of the URL, in Base64
 * ([YandexNavi.sign] URL-encodes it).
 */
class YandexSigning private constructor(
    val clientId: String,
    private val key: PrivateKey,
) {
    /** The Base64 signature of [url] as given, client id included. */
    fun signature(url: String): String {
        val signer = Signature.getInstance(ALGORITHM)
        signer.initSign(key)
        signer.update(url.toByteArray(Charsets.UTF_8))
        return Base64.getEncoder().encodeToString(signer.sign())
    }

    companion object {
        private const val ALGORITHM = "SHA256withRSA"

        /**
         * The pair from the settings, or null when either part is blank or the key is not an RSA
         * private key in PKCS#8 (PEM armour or bare Base64): the links then go out unsigned.
         */
        fun of(clientId: String, key: String): YandexSigning? {
            if (clientId.isBlank() || key.isBlank()) return null
            val body = key.lineSequence()
                .map { it.trim() }
                .filterNot { it.startsWith("-----") }
                .joinToString("")
                .filterNot { it.isWhitespace() }
            return try {
                val der = Base64.getDecoder().decode(body)
                YandexSigning(clientId.trim(), KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der)))
            } catch (_: Exception) {
                null
            }
        }
    }
}
