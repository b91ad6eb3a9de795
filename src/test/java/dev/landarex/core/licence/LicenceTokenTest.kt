/*
 * Checks the two licence checks. LicenceKey checks a symbol computed over the first fifteen key
 * characters. LicenceRules.evaluate checks a token made of a base64url payload and a base64url
 * Ed25519 signature joined by a dot. Each test generates its own key pair with the platform's
 * Ed25519 provider.
 */
package dev.landarex.core.licence

import dev.landarex.licence.Ed25519Verifier
import java.security.KeyPairGenerator
import java.security.Signature
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Activation and every start rest on the key's checksum and on the token's Ed25519 signature. */
class LicenceTokenTest {
    private val vin = "1M8GDM9AXKP042788"
    private val device = "device-1"
    private val now = 1_700_000_000L

    @Test
    fun keyChecksumCatchesATypo() {
        val first15 = "7K2M9QX4RT8W3PZ"
        // The key is typed in lower case with spaced four-character groups, to show that parse
        // brings it to upper case with dashes.
        val typed = "dlab-" + (first15 + LicenceKey.checkSymbol(first15)).chunked(4).joinToString(" ")
        assertEquals("DLAB-7K2M-9QX4-RT8W-3PZZ", (LicenceKey.parse(typed) as KeyParse.Ok).key.text)
        // Changing one character of the first fifteen makes the check symbol disagree.
        assertEquals(KeyParse.Bad(KeyProblem.CHECKSUM_MISMATCH), LicenceKey.parse(typed.replace('Q', 'R')))
    }

    @Test
    fun tokenHoldsOnlyUnderItsOwnKeyAndUnaltered() {
        val pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair()
        // The verifier takes the raw 32-byte public key, here the last 32 bytes of the encoded
        // key.
        val verifier = Ed25519Verifier.of(pair.public.encoded.takeLast(32).toByteArray())!!
        val payload = """{"v":2,"lid":"L1","kh":"3PZZ","vin":"$vin","dev":"$device","iat":${now - 60},""" +
            """"exp":${now + 3600},"lexp":null,"feat":["standard","voice"]}"""
        val token = sign(payload, pair.private)

        val valid = LicenceRules.evaluate(token, verifier, vin, device, now, 0L, null).validity
        assertEquals(setOf(LicenceFeature.STANDARD, LicenceFeature.VOICE), (valid as Validity.Valid).claims.features.features)

        // Another car's VIN put into the signed payload, and a token signed by another key.
        val altered = LicenceToken.base64UrlEncode(payload.replace(vin, "5YJ3E1EA7KF317000").toByteArray()) +
            token.substring(token.indexOf('.'))
        val otherKey = sign(payload, KeyPairGenerator.getInstance("Ed25519").generateKeyPair().private)
        for (bad in listOf(altered, otherKey)) {
            assertEquals(Validity.Invalid(InvalidReason.BAD_SIGNATURE), LicenceRules.evaluate(bad, verifier, vin, device, now, 0L, null).validity)
        }
        // A key shorter than 32 bytes gives no verifier.
        assertTrue(Ed25519Verifier.of(ByteArray(31)) == null)
    }

    private fun sign(payload: String, key: java.security.PrivateKey): String {
        val bytes = payload.toByteArray()
        val signature = Signature.getInstance("Ed25519").apply { initSign(key); update(bytes) }.sign()
        return LicenceToken.base64UrlEncode(bytes) + "." + LicenceToken.base64UrlEncode(signature)
    }
}
