/*
 * Builds a device identifier by hashing a salted, colon-joined string of car and IMEI fields with
 * SHA-256, and builds a display name from trimmed first and last names.
 */
package dev.landarex.core.licence

import java.security.MessageDigest

object DeviceId {
    const val SALT = "drivelab:v1:"

    fun derive(carBrand: String?, carModel: String?, imei1: String?, imei2: String?): String {
        // Nulls become empty segments, so (null, "X", null, null) joins to ":X::"; changing the
        // field order or SALT changes every id.
        val joined = listOf(carBrand, carModel, imei1, imei2).joinToString(":") { it ?: "" }
        val digest = MessageDigest.getInstance("SHA-256").digest((SALT + joined).toByteArray(Charsets.UTF_8))
        return LicenceToken.base64UrlEncode(digest)
    }

    fun name(firstname: String?, lastname: String?): String =
        listOf(firstname.orEmpty().trim(), lastname.orEmpty().trim())
            .filter { it.isNotEmpty() }.joinToString(" ")
}
