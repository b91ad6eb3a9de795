package dev.landarex.core.licence

import java.nio.ByteBuffer
import java.util.Base64
import kotlin.text.Charsets

/** Split and decode of a signed token's parts, with no trust and no expiry decision. */
object LicenceToken {
  /** The limit applied to a candidate token before anything is decoded. */
  const val MAX_LENGTH = 8192

  /** The only signature size this format uses. */
  const val SIGNATURE_BYTES = 64

  /** The two parts of a token, payload and signature. */
  class Parts(
    val payload: ByteArray,
    val signature: ByteArray,
  )

  /** Splits a token into its two parts, rejecting any other than exactly two. */
  fun split(token: String): Parts? {
    /**
     * Length is checked before anything is decoded, so an oversized string is rejected without
     * allocating a buffer.
     */
    if (token.length > MAX_LENGTH) return null
    val first = token.indexOf('.')
    val last = token.lastIndexOf('.')
    /**
     * An empty payload (first is 0), a second dot (first differs from last) or an empty signature
     * are all rejected. For example, "a.b.c" fails because first is 1 and last is 3.
     */
    if (first <= 0 || first != last || first == token.length - 1) return null

    val payload = base64Url(token.substring(0, first)) ?: return null
    val signature = base64Url(token.substring(first + 1)) ?: return null
    /**
     * A signature of any other length, such as 63 bytes, gives null rather than Parts.
     */
    return if (signature.size == SIGNATURE_BYTES) Parts(payload, signature) else null
  }

  /** Decodes padded or unpadded URL-safe base64. */
  fun base64Url(text: String): ByteArray? {
    if (text.isEmpty()) return null
    // A string with a character the URL-safe alphabet excludes is rejected before decoding.
    for (c in text) {
      // isLetterOrDigit also accepts non-ASCII letters, so the code below 0x80 limits them to
      // ASCII. The && binds tighter than the ||.
      val allowed = c.isLetterOrDigit() && c.code < 0x80 || c == '-' || c == '_' || c == '='
      if (!allowed) return null
    }
    // The decoder throws on bad padding or length, and runCatching turns that into null.
    return runCatching { Base64.getUrlDecoder().decode(text) }.getOrNull()
  }

  /** Encodes to URL-safe base64 without padding. */
  fun base64UrlEncode(bytes: ByteArray): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

  /**
   * Reads one payload into [LicenceClaims].
   *
   * Any missing or mistyped required field yields null.
   */
  fun claims(payload: ByteArray): LicenceClaims? {
    // A fresh decoder reports malformed input rather than replacing it, so invalid UTF-8 yields
    // null claims.
    val decoder = Charsets.UTF_8.newDecoder()
    val text = runCatching { decoder.decode(ByteBuffer.wrap(payload)).toString() }.getOrNull()
      ?: return null
    val fields = Json.parseObject(text) ?: return null

    return LicenceClaims(
      version = fields.long("v") ?: return null,
      licenceId = when (val id = fields["lid"]) {
        is String -> id
        is Long -> id.toString()
        else -> return null
      },
      keyHint = string(fields, "kh") ?: return null,
      vin = string(fields, "vin") ?: return null,
      deviceId = string(fields, "dev") ?: return null,
      issuedAt = fields.long("iat") ?: return null,
      expiresAt = fields.long("exp") ?: return null,
      licenceExpiresAt = when {
        // The "lexp" key must be present. An explicit null means no value, and a non-Long value
        // rejects the payload.
        !fields.containsKey("lexp") -> return null
        fields["lexp"] == null -> null
        else -> fields["lexp"] as? Long ?: return null
      },
      plan = string(fields, "plan"),
      name = string(fields, "name"),
      features = FeatureClaim.parse(fields) ?: return null,
    )
  }
}
