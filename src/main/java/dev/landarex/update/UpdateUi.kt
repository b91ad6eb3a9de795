package dev.landarex.update

import dev.landarex.core.update.FeedVerdict
import dev.landarex.core.update.Release
import dev.landarex.core.update.UpdateFeed
import dev.landarex.core.update.UpdateInstall

/**
 * Everything the update panel shows, in one snapshot.
 *
 * `installedName` / `installedCode` are the installed app's version name and code.
 */
data class UpdateUi(
    val installedName: String = "1.1.30",
    val installedCode: Long = 47L,
    val checking: Boolean = false,
    val lastCheckMillis: Long? = null,
    val verdict: FeedVerdict? = null,
    val download: DownloadState = DownloadState.Idle,
    val problem: DownloadProblem? = null,
    val parked: Boolean? = null,
    val canInstallPackages: Boolean = true,
    /** PackageInstaller's own "unknown apps" screen could not be opened. */
    val unknownAppsScreenMissing: Boolean = false,
    val installing: Boolean = false,
    val lastOutcome: UpdateInstall.Outcome? = null,
    val homeCard: Boolean = false,
) {
    /**
     * The release this panel talks about, as the update feed offers it for
     * the current verdict.
     */
    val offered: Release? get() = UpdateFeed.offered(verdict)
}
