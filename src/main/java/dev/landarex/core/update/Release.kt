package dev.landarex.core.update

/**
 * sha256 and downloadUrl are plain text; nothing here checks their format.
 */
data class Release(
    val versionCode: Long,
    val name: String?,
    /** The release notes; null when none were given. */
    val notes: String?,
    val size: Long,
    val sha256: String,
    val downloadUrl: String,
)
