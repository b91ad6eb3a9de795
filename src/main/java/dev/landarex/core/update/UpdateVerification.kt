package dev.landarex.core.update

/**
 * Checks on a downloaded update, and the lowercase hex encoder for its digests.
 */
object UpdateVerification {

    /**
     * Masks off sign extension: without it, byte -1 would format as ffffffff instead of ff.
     */
    private const val BYTE = 0xFF

    /** Lowercase hex of [bytes], two digits per byte. */
    fun hex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and BYTE) }

    /**
     * Whether a downloaded archive may replace the installed app, and why not
     * when it may not.
     *
     * @param archivePackage null when the file is not an archive at all.
     * @param archiveVersion null when the file is not an archive at all.
     */
    fun verify(
        release: Release,
        size: Long,
        sha256Hex: String,
        archivePackage: String?,
        archiveVersion: Long?,
        ownPackage: String,
        installedVersion: Long,
    ): Verification {
        // The first failing check is the reason returned. Size and digest are matched against the
        // release before the archive's own fields are trusted.
        if (size != release.size) return Verification.Refused(VerifyRefusal.SIZE)
        if (!sha256Hex.equals(release.sha256, ignoreCase = true)) {
            return Verification.Refused(VerifyRefusal.SHA256)
        }
        if (archivePackage == null || archiveVersion == null) {
            return Verification.Refused(VerifyRefusal.NOT_AN_ARCHIVE)
        }
        if (archivePackage != ownPackage) {
            return Verification.Refused(VerifyRefusal.OTHER_PACKAGE)
        }
        if (archiveVersion != release.versionCode) {
            return Verification.Refused(VerifyRefusal.OTHER_VERSION)
        }
        // Equal versions are refused too, so reinstalling the same build never passes.
        if (archiveVersion <= installedVersion) return Verification.Refused(VerifyRefusal.NOT_NEWER)
        return Verification.Verified
    }
}
