package dev.landarex.core.licence

/**
 * The decoded licence claims.
 *
 * * [version] = `v` — the licence format version;
 * * [licenceId] = `lid` — the licence identifier;
 * * [keyHint] = `kh` — the key hint;
 * * [vin] and [deviceId] — the vehicle and device identity;
 * * [issuedAt] = `iat`, [expiresAt] = `exp`, [licenceExpiresAt] = `lexp` (absent = lifetime);
 * * [plan] and [name] — optional metadata.
 *
 * [features] defaults to [FeatureClaim.ABSENT].
 *
 * [toString] leaves out the VIN, device id, plan and name.
 */
data class LicenceClaims(
    val version: Long,
    val licenceId: String,
    val keyHint: String,
    val vin: String,
    val deviceId: String,
    val issuedAt: Long,
    val expiresAt: Long,
    val licenceExpiresAt: Long?,
    val plan: String?,
    val name: String?,
    val features: FeatureClaim = FeatureClaim.ABSENT,
) {
    /** `true` when no licence expiry is carried (`licenceExpiresAt == null`). */
    val lifetime: Boolean get() = licenceExpiresAt == null

    // Hand-written render that omits the VIN, device id, plan and name.
    override fun toString(): String = buildString {
        // New constructor properties are not printed until appended here, because this replaces
        // the data class toString; keep the VIN, device id, plan and name out.
        append("LicenceClaims(v=")
        append(version)
        append(",lid=")
        append(licenceId)
        append(",kh=")
        append(keyHint)
        append(",iat=")
        append(issuedAt)
        append(",exp=")
        append(expiresAt)
        append(",lexp=")
        // A lifetime licence renders as "lexp=null", since a null appended to a StringBuilder is
        // written as "null".
        append(licenceExpiresAt)
        append(",")
        append(features)
        append(")")
    }
}
