package dev.landarex.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.util.Log
import dev.landarex.car.VehicleRepository
import dev.landarex.core.poll.VehicleState
import dev.landarex.core.update.CheckTrigger
import dev.landarex.core.update.FeedVerdict
import dev.landarex.core.update.Release
import dev.landarex.core.update.UpdateDump
import dev.landarex.core.update.UpdateFeed
import dev.landarex.core.update.UpdateInstall
import dev.landarex.core.update.UpdateSchedule
import dev.landarex.core.update.UpdateVerification
import dev.landarex.core.update.Verification
import dev.landarex.core.update.VerifyRefusal
import dev.landarex.debug.UpdateDebug
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.LicenceManager
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Owns the update check and the download, and gives the UI something that still exists
 * once no screen is composed.
 *
 * The decisions are all [dev.landarex.core.update]. What is left here is the clock, the
 * filesystem, the network, the package manager and the installer.
 */
class UpdateManager(
  private val context: Context,
  private val client: LicenceClient,
  private val licence: LicenceManager,
  private val store: UpdateStore,
  private val vehicle: VehicleRepository,
  private val scope: CoroutineScope,
) {
  // A check is owed once per process, and again when the network returns after the last
  // check reached no server.
  @Volatile
  private var processCheckOwed = true

  /** The last check got no answer from the server. */
  @Volatile
  private var lastReachedNoServer = false

  /** Set by a manual check, consumed by the tick; conflated because ten taps are one check. */
  private val manualAsked = AtomicBoolean(false)

  /** Set by a foreground transition, consumed by the tick. Same shape as [manualAsked]. */
  private val foregroundAsked = AtomicBoolean(false)
  /**
   * Conflated: any number of wake-ups sent before the loop receives become one, and trySend never
   * suspends the caller.
   */
  private val wake = Channel<Unit>(Channel.CONFLATED)

  /**
   * Set when the unknown-apps setting was opened, so the next foreground with the
   * permission held resumes the install.
   */
  private val installAfterPermission = AtomicBoolean(false)

  /** An install hand-over is running; a second one is refused. */
  private val handingOver = AtomicBoolean(false)

  /** The default network while one is available; null before the first one and once it is lost. */
  @Volatile
  private var network: Network? = null

  /**
   * That the network is actually followed. A listener that cannot be registered must not
   * put the app offline.
   */
  @Volatile
  private var networkFollowed = false

  // The version code of this build.
  private val installedCode: Long = 47L

  /**
   * This runs during construction, so every field that compute reads, such as installedCode, has
   * to be declared above this line; Kotlin runs property initializers in declaration order.
   */
  private val _ui = MutableStateFlow(compute(UpdateUi()))
  val ui: StateFlow<UpdateUi> = _ui.asStateFlow()

  @Volatile
  private var downloadJob: Job? = null

  /** Whether the permission to install is held now, asked now. */
  private fun canRequestInstalls(): Boolean {
    // Any failure to ask counts as not held.
    return try {
      context.packageManager.canRequestPackageInstalls()
    } catch (e: Throwable) {
      false
    }
  }

  private suspend fun check(trigger: CheckTrigger) {
    _ui.update { it.copy(checking = true) }
    try {
      val answer = client.getLatestRelease(licence.heldToken())
      // These are set only after the call returns. If it throws, both flags keep their old values
      // and the loop logs the failure.
      processCheckOwed = false
      lastReachedNoServer = answer == null
      store.checked(
        UpdateStore.Check(
          atMillis = System.currentTimeMillis(),
          trigger = trigger,
          status = answer?.status,
          body = answer?.body,
        ),
      )
      val verdict = decide(store.lastCheck())
      Log.i(TAG, "update check (${trigger.name.lowercase()}): ${describe(verdict)}")
      // A check only records the answer. A newer release is only *offered*; fetching the
      // binary is an explicit [download].
    } finally {
      // This runs even when the check throws, so checking never stays true.
      _ui.value = compute(_ui.value.copy(checking = false))
    }
  }

  /** Recompute the whole screen state from the stores. The single writer of the derived fields. */
  private fun compute(ui: UpdateUi): UpdateUi {
    val tested = store.lastCheck()
    val verdict = decide(tested)
    val offered = UpdateFeed.offered(verdict)
    // A ready record only counts while it is for the release on offer and its file is
    // still there: the file can vanish without this code running.
    val folderVersion = store.readyVersionCode?.takeIf {
      // A ready version counts only if it matches the release on offer and its file still exists.
      it == offered?.versionCode && readyFile(it).isFile
    }
    val download = when {
      // A running or verifying download keeps its state through a recompute, so progress is not
      // reset to Idle or Ready halfway through.
      ui.download is DownloadState.Running || ui.download is DownloadState.Verifying -> ui.download
      folderVersion != null -> DownloadState.Ready(folderVersion)
      else -> DownloadState.Idle
    }
    // The last install result, surfaced only while it is about the release on offer.
    val lastStatus = store.lastInstallStatus?.takeIf {
      // An install result recorded for another version is not shown.
      offered != null && store.lastInstallVersionCode == offered.versionCode
    }
    return ui.copy(
      verdict = verdict,
      download = download,
      canInstallPackages = canRequestInstalls(),
      lastOutcome = lastStatus?.let { UpdateInstall.outcome(it) },
      lastCheckMillis = tested?.atMillis,
      homeCard = UpdateFeed.homeCardShows(verdict, store.dismissedVersionCode),
    )
  }

  private fun decide(check: UpdateStore.Check?): FeedVerdict? =
    check?.let { UpdateFeed.decide(it.status, it.body, installedCode, false) }

  /** A short name of the verdict for the log. */
  private fun describe(verdict: FeedVerdict?): String = when (verdict) {
    is FeedVerdict.Offer -> "offered ${verdict.release.versionCode}"
    null -> "-"
    else -> verdict.javaClass.simpleName
  }

  /** Ask for a check on the next tick, unless one is already running. */
  fun checkNow() {
    // A request made while a check is running is dropped, not queued.
    if (_ui.value.checking) return
    manualAsked.set(true)
    wake.trySend(Unit)
  }

  /** Hide the home card for the release on offer. */
  fun dismissHomeCard() {
    // With no release on offer there is nothing to dismiss.
    val offered = _ui.value.offered ?: return
    store.dismissedVersionCode = offered.versionCode
    _ui.value = compute(_ui.value)
  }

  /**
   * Tidy the cache, follow the network, keep the parked state current and run the check
   * loop.
   */
  fun start() {
    scope.launch {
      tidyCache()
    }
    listenForNetwork()

    // The debug hooks re-publish the parked state through this callback.
    UpdateDebug.install(context) {
      _ui.update { it.copy(parked = shownParked(vehicle.state.value)) }
    }

    scope.launch {
      // Only real changes are published, so every vehicle update does not rewrite the screen
      // state.
      vehicle.state.map { shownParked(it) }.distinctUntilChanged().collect { parked ->
        _ui.update { it.copy(parked = parked) }
      }
    }

    scope.launch {
      while (true) {
        val consumedManual = manualAsked.getAndSet(false)
        val online = online()
        // The foreground request is consumed on every tick, even when no check turns out to be
        // due.
        val gestured = foregroundAsked.getAndSet(false)
        val last = store.lastCheck()?.atMillis
        val trigger = UpdateSchedule.due(
          consumedManual, online, processCheckOwed, gestured,
          last, System.currentTimeMillis(),
        )
        if (trigger != null) {
          try {
            check(trigger)
          } catch (e: Throwable) {
            // One bad check must not end the loop: without it nothing ever checks again.
            Log.w(TAG, "update check failed: ${e.javaClass.simpleName}")
          }
        }
        // Wake on the first of: the clock, a manual request, the network returning, or a
        // foreground transition.
        withTimeoutOrNull(TICK_MS) { wake.receive() }
      }
    }
  }

  /** The app came to the foreground: refresh the permission and resume a pending install. */
  fun onForeground() {
    val canRequest = canRequestInstalls()
    _ui.update { it.copy(canInstallPackages = canRequest) }
    if (canRequest && installAfterPermission.getAndSet(false)) {
      install()
    }
    foregroundAsked.set(true)
    wake.trySend(Unit)
  }

  /** The result the installer reported; statuses without an outcome are ignored. */
  fun onInstallStatus(status: Int, message: String?) {
    if (UpdateInstall.outcome(status) == null) return
    // The result is tied to the version on offer at the moment it is reported.
    store.installed(status, message, _ui.value.offered?.versionCode)
    _ui.value = compute(_ui.value.copy(installing = false))
  }

  /**
   * Open the system page that permits installs from this app. Returns whether it opened;
   * a refusal is shown instead of the click doing nothing.
   */
  fun openUnknownAppsSetting(): Boolean {
    val intent = Intent(
      "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
      Uri.parse("package:" + context.packageName),
    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    val opened = runCatching { context.startActivity(intent) }
    opened.exceptionOrNull()?.let { Log.i(TAG, "the unknown-apps setting did not open: $it") }
    val refused = opened.isFailure
    // The install resumes on a later foreground only if the settings page actually opened.
    installAfterPermission.set(!refused)
    _ui.update { it.copy(unknownAppsScreenMissing = refused) }
    return !refused
  }

  /** What the diagnostics page shows about updates. */
  internal fun dump(): UpdateDump {
    val last = store.lastCheck()
    val verification = store.lastVerification?.let { recorded ->
      if (recorded == VERIFIED) {
        Verification.Verified
      } else {
        // An unrecognised recorded value gives no verification rather than an error.
        VerifyRefusal.entries.firstOrNull { it.name.lowercase() == recorded }?.let { Verification.Refused(it) }
      }
    }
    val ready = _ui.value.download as? DownloadState.Ready
    return UpdateDump(
      "1.1.30",
      installedCode,
      last?.atMillis,
      last?.trigger,
      decide(last),
      verification,
      store.lastDownloadProblem,
      store.lastInstallStatus,
      store.lastInstallMessage,
      canRequestInstalls(),
      ready?.versionCode,
    )
  }

  /**
   * Start the download the user asked for, unless one is already in flight.
   *
   * The part+rename, verification and cache sweep live in [downloadHeld], and this is only
   * the launcher for it.
   */
  fun download() {
    // Nothing is downloaded when no release is on offer.
    val release = _ui.value.offered ?: return
    // One download at a time.
    if (downloadJob?.isActive == true) return
    downloadJob = scope.launch { downloadHeld(release) }
  }

  /** Abort an in-flight download; leaves no part-file behind. */
  fun cancelDownload() {
    downloadJob?.cancel()
  }

  private suspend fun downloadHeld(release: Release) {
    // One future binary on disk, no more. A download supersedes what was verified before,
    // and a part-file from a killed attempt must not pile up.
    cacheDir.listFiles()?.forEach { it.delete() }

    store.readyVersionCode = null
    cacheDir.mkdirs()
    val part = File(cacheDir, "DriveLab-${release.versionCode}.part")
    _ui.update { it.copy(download = DownloadState.Running(0, release.size), problem = null) }

    try {
      // Report in percent steps, not per buffer, so the state is not rewritten on every read.
      val step = release.size / PROGRESS_STEPS
      var reportedAt = 0L
      when (
        val result = client.download(release.downloadUrl, licence.heldToken(), part, release.size) { read ->
          if (read - reportedAt >= step || read >= release.size) {
            reportedAt = read
            _ui.update { it.copy(download = DownloadState.Running(read, release.size)) }
          }
        }
      ) {
        is LicenceClient.Download.Failed -> {
          part.delete()
          // The one record that says why the download failed.
          val code = result.status
          // For example "http 404", or "no answer" when the server gave no status.
          store.lastDownloadProblem = if (code != null) "http $code" else "no answer"
          _ui.update {
            it.copy(download = DownloadState.Idle, problem = DownloadProblem.DID_NOT_FINISH)
          }
        }
        is LicenceClient.Download.Done -> {
          _ui.update { it.copy(download = DownloadState.Verifying) }
          store.lastDownloadProblem = null
          val check = verify(release, part, result.bytes, result.sha256)
          // The && short-circuits, so the rename is only tried on a verified file. A rename that
          // fails is treated like a failed verification and shown as DAMAGED.
          val kept = check is Verification.Verified &&
            part.renameTo(readyFile(release.versionCode))
          if (kept) {
            store.readyVersionCode = release.versionCode
            _ui.update { it.copy(download = DownloadState.Ready(release.versionCode)) }
          } else {
            part.delete()
            _ui.update {
              it.copy(download = DownloadState.Idle, problem = DownloadProblem.DAMAGED)
            }
          }
        }
      }
    } catch (cancelled: CancellationException) {
      part.delete()
      store.lastDownloadProblem = "cancelled"
      _ui.update { it.copy(download = DownloadState.Idle) }
      throw cancelled
    }
  }

  /**
   * Hand the downloaded binary to the installer. The parked gate lives here, and the
   * branches are one pure function: [dev.landarex.core.update.UpdateInstall.nextStep].
   */
  fun install() {
    // One hand-over at a time.
    if (!handingOver.compareAndSet(false, true)) return
    scope.launch {
      try {
        installHeld()
      } finally {
        handingOver.set(false)
      }
    }
  }

  private suspend fun installHeld() {
    val release = _ui.value.offered ?: return
    val ready = _ui.value.download as? DownloadState.Ready ?: return
    // A file for a release that was meanwhile superseded is not this release's file.
    if (ready.versionCode != release.versionCode) return
    // The debug park override stands in for the car's gear.
    val override = UpdateDebug.parkOverride
    // With the override on, no gear is read and parked is taken as true.
    val gear: Int? = if (override) {
      null
    } else {
      // A failed gear read gives a null gear, the same as an unknown gear.
      runCatching { vehicle.valuesForActing(listOf("gear"))["gear"] }.getOrNull()?.toInt()
    }
    val parked = if (override) true else UpdateInstall.parked(gear)
    if (override) {
      Log.w(TAG, "DEBUG BUILD: install proceeds on the park override, not the car's gear")
    }
    val canRequest = canRequestInstalls()
    _ui.update { it.copy(parked = parked, canInstallPackages = canRequest) }
    when (UpdateInstall.nextStep(parked, canRequest)) {
      UpdateInstall.Step.INSTALL -> {
        val apk = readyFile(release.versionCode)
        // What was verified is read back and verified again before it is handed over: a
        // cache file can go bad while the app is not running. Any failure to read it back
        // counts as a mismatch, not a crash.
        val digest = try {
          sha256Of(apk)
        } catch (e: Throwable) {
          null
        }
        // A digest that could not be read gives a null check, which fails the Verified test below.
        val check = digest?.let { verify(release, apk, apk.length(), it) }
        if (check !is Verification.Verified) {
          apk.delete()
          store.readyVersionCode = null
          _ui.update {
            it.copy(download = DownloadState.Idle, problem = DownloadProblem.DAMAGED)
          }
          return
        }
        _ui.update { it.copy(installing = true, lastOutcome = null) }
        // A session that cannot be committed is reported like a failed install.
        try {
          UpdateInstaller.commit(context, apk)
        } catch (e: Throwable) {
          Log.w(TAG, "the installer session failed: ${e.javaClass.simpleName}")
          // This clears installing and records the failure against the version on offer.
          onInstallStatus(PackageInstaller.STATUS_FAILURE, e.javaClass.simpleName)
        }
      }
      UpdateInstall.Step.ALLOW_UNKNOWN_APPS -> {
        // The permission is asked for from the UI; nothing happens here.
      }
      UpdateInstall.Step.PARK_FIRST ->
        // Inaction. The ready file stays until the car is in P.
        Log.i(TAG, "install waits for P (gear ${gear ?: "unknown"})")
    }
  }

  // --- helpers -------------------------------------------------------------------------

  private val cacheDir: File get() = File(context.cacheDir, CACHE_DIR)

  /** A verified download, keyed to the release it was verified as. */
  private fun readyFile(versionCode: Long): File =
    File(cacheDir, "DriveLab-$versionCode.apk")

  /** Follow the default network; if that fails, the app is treated as always online. */
  private fun listenForNetwork() {
    runCatching {
      val connectivity = context.getSystemService(ConnectivityManager::class.java) ?: return
      connectivity.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
          this@UpdateManager.network = network
          // A check that found no server is owed again once a network is back.
          if (lastReachedNoServer) {
            processCheckOwed = true
          }
          wake.trySend(Unit)
        }

        override fun onLost(network: Network) {
          // Only the network held here is cleared. A late onLost for an earlier network must not
          // drop the current one.
          if (this@UpdateManager.network == network) {
            this@UpdateManager.network = null
          }
        }
      })
      networkFollowed = true
    }.onFailure {
      Log.w(TAG, "cannot follow the network; update checks still run", it)
    }
  }

  /**
   * If the network cannot be followed, the app counts as online, so checks still run.
   */
  private fun online(): Boolean = !networkFollowed || network != null

  /** Drop a ready record that is stale, and every cached file except the ready one. */
  private fun tidyCache() {
    val offered = _ui.value.offered?.versionCode
    val ready = store.readyVersionCode
    // A ready record is stale when it is not for the release on offer (including when nothing is
    // offered) or is not newer than this build.
    if (ready != null && (ready != offered || ready <= installedCode)) {
      store.readyVersionCode = null
    }
    val keep = store.readyVersionCode?.let { readyFile(it) }
    // listFiles is null when the folder does not exist. Every other file, part-files included, is
    // deleted.
    cacheDir.listFiles()?.filter { it != keep }?.forEach { it.delete() }
    _ui.value = compute(_ui.value)
  }

  /** Check a downloaded file against the release and record the result. */
  private fun verify(release: Release, file: File, bytes: Long, sha256: String): Verification {
    val info = runCatching { context.packageManager.getPackageArchiveInfo(file.path, 0) }.getOrNull()
    val verification = UpdateVerification.verify(
      release,
      bytes,
      sha256,
      info?.packageName,
      info?.longVersionCode,
      context.packageName,
      installedCode,
    )
    // The refusal is stored as its lowercase enum name so that dump() can map it back. A string
    // that matches no name shows there as null.
    store.lastVerification = when (verification) {
      Verification.Verified -> VERIFIED
      is Verification.Refused -> verification.why.name.lowercase()
    }
    Log.i(TAG, "download of ${release.versionCode}: ${store.lastVerification}")
    return verification
  }

  private fun sha256Of(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    FileInputStream(file).use { input ->
      val buffer = ByteArray(HASH_BUFFER)
      while (true) {
        val read = input.read(buffer)
        if (read < 0) break
        digest.update(buffer, 0, read)
      }
    }
    return UpdateVerification.hex(digest.digest())
  }

  /**
   * [vehicle]'s parked state as the screen shows it: the debug override wins, and nothing
   * is claimed while the transport does not answer.
   */
  private fun shownParked(state: VehicleState): Boolean? =
    if (UpdateDebug.parkOverride) {
      true
    } else if (state.transportAnswering) {
      UpdateInstall.parked(state.snapshot?.gear)
    } else {
      null
    }

  private companion object {
    const val CACHE_DIR = "updates"
    /**
     * 64 KiB read buffer for hashing.
     */
    const val HASH_BUFFER = 65536
    const val PROGRESS_STEPS = 100
    const val TICK_MS = 300000L
    const val VERIFIED = "verified"
    const val TAG = "DriveLab.update"
  }
}
