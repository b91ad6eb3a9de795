package dev.landarex.update

/** What the downloader is doing. */
sealed interface DownloadState {
    /** Nothing running. */
    data object Idle : DownloadState

    /** Streaming the APK: bytes [received] so far out of [total]. */
    data class Running(val received: Long, val total: Long) : DownloadState

    /** Checking the downloaded copy. */
    data object Verifying : DownloadState

    /** Verified copy waiting on the user. */
    data class Ready(val versionCode: Long) : DownloadState
}
