/*
 * Builds one Diagnostics page from the ADB client, the helper supervisor and binder channel, the
 * catalogue, the address book, setup, transport promotion, recent writes, the contribution
 * decision and the ADB keep watcher. build runs on the IO dispatcher because some of its reads
 * block: the helper ping and report, the TCP probe of the classic ADB port, and the keep file
 * read. Each source is asked once per call, so the page is a snapshot, though values read at
 * slightly different moments may not line up exactly. The store keeps no state of its own between
 * calls.
 */
package dev.landarex.car

import dev.landarex.adb.AdbClient
import dev.landarex.adbkeep.AdbKeepWatcher
import dev.landarex.core.contribute.ContributionDecision
import dev.landarex.core.diag.Diagnostics
import dev.landarex.core.helper.HelperChannel
import dev.landarex.core.param.AddressOrigin
import dev.landarex.core.setup.SetupPolicy
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.platform.HiddenApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Gathers what the car link knows about itself — ADB, the hidden-API exemption, the helper, the
 * catalogue and address table, setup, read transports, recent writes, contribution and ADB
 * recovery — into one [Diagnostics] page.
 */
class DiagnosticsStore(
    private val adb: AdbClient,
    private val supervisor: HelperSupervisor,
    private val channel: HelperBinderChannel,
    private val prefs: HelperPrefs,
    private val catalogues: CatalogueRepository,
    private val addressBook: AddressBook,
    private val resolver: AddressResolutionRunner,
    private val vehicle: VehicleRepository,
    private val writer: VehicleWriter,
    private val setup: SetupCoordinator,
    private val contributor: CatalogueContributor,
    private val adbKeepWatcher: AdbKeepWatcher,
) {

    /** The page as things stand now. Asks the helper and the ADB port, so it runs off the main thread. */
    suspend fun build(): Diagnostics = withContext(Dispatchers.IO) {
        // The ping comes first because the helper report further down is only asked for when it
        // succeeded; a helper that does not answer gives an empty report instead of a second call
        // to it.
        val helperRunning = supervisor.ping()
        // Read once, so the setup headline and the setup fields describe the same state even if
        // setup moves on meanwhile.
        val setupState = setup.state.value
        // One snapshot feeds the table source, the car-catalogue count and the total, so those
        // three always agree with each other.
        val table = addressBook.snapshot()
        val promotion = vehicle.promotionState
        // With no readout and no recovery text passed in, the wireless fields of the keep status
        // are null, and recoveryState below always reads "not known".
        val keep = adbKeepWatcher.status(null, null)
        Diagnostics(
            appBuildIdentity = APP_BUILD,
            firmwareFingerprint = catalogues.firmwareFingerprint,
            adbConnected = adb.isConnected(),
            classicPortAnswers = adb.classicPortAnswers(),
            adbDetail = adb.status.name,
            hiddenApiExemption = HiddenApi.state,
            nameLookupState = if (channel.channelInUse == HelperChannel.SERVICE_NAME) {
                "the helper answers by its service name"
            } else {
                "the helper is not reached by its service name (channel ${channel.channelInUse})"
            },
            hiddenApiFailures = HiddenApi.lookupFailures,
            helperRunning = helperRunning,
            helperIdentity = supervisor.lastKnownIdentity,
            helperProtocol = supervisor.lastKnownProtocol,
            helperChannel = channel.channelInUse,
            lastHelperStartFailure = prefs.lastStartFailure,
            helperReport = if (helperRunning) supervisor.helperReport() else emptyList(),
            fallbackPayloadsSeen = 0,
            fallbackRejections = emptyList(),
            catalogueSymbolsReported = catalogues.catalogue.reportedSymbolCount,
            catalogueSymbolsUsable = catalogues.usableSymbolCount,
            catalogueOrigin = catalogues.origin,
            resolutionAttempts = addressBook.attempts,
            addressTableSource = table.source,
            addressesFromCar = table.params.count { it.origin == AddressOrigin.CAR_CATALOGUE },
            addressesTotal = table.params.size,
            resolutionRecords = addressBook.records,
            setupHeadline = SetupPolicy.diagnosticLine(setupState),
            setupFields = SetupPolicy.diagnosticFields(setupState) +
                ("last resolution" to resolver.lastOutcome),
            contributionEnabled = contributor.settings.enabled,
            contributionState = when (val decision = contributor.decide()) {
                is ContributionDecision.Ready -> "ready, ${decision.payload.length} characters"
                is ContributionDecision.NotPossible -> "not possible: ${decision.reason}"
            },
            transportVerdict = promotion.verdict,
            transportCleanMatches = promotion.cleanMatches,
            transportMismatches = promotion.mismatches,
            // The helper answers every subscription as not implemented, so nothing is subscribed.
            pushOutcomes = emptyMap(),
            pushEventCounts = emptyMap(),
            recentWrites = writer.recentAudit(),
            recoveryState = keep.recovery ?: "not known",
            recoveryLastTrigger = keep.series?.trigger?.name,
            adbKeep = keep.notes().map { "adb keep: ${it.words}" },
        )
    }

    /**
     * Keep this equal to the build string CatalogueRepository validates its cache against, or the
     * page shows an identity other than the one the cache was checked for.
     */
    private companion object {
        const val APP_BUILD = "47/1.1.30/v1.1.27-113-ga8441ac86a0c"
    }
}
