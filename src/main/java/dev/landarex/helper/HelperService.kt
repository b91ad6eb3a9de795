/*
 * Exposes vehicle reads and writes, a chunked feature catalogue, cluster and display control,
 * language, assistant, car-text, VIN and adb operations over binder to a single client uid.
 * onTransact checks the calling uid first, then the stub dispatches to the override for the code,
 * and most overrides hand the call to one of the privileged objects built below. Two flows keep
 * state between calls: catalogueBegin stores the harvested dump that catalogueChunk then slices,
 * and registerClient holds one client binder whose death clears it. Several methods catch
 * Throwable and return encoded failure text instead of letting the exception cross binder.
 */
package dev.landarex.helper

import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.view.Surface
import dev.landarex.core.adbkeep.PersistPortAnswer
import dev.landarex.core.adbkeep.PersistPortResult
import dev.landarex.core.bydauto.CatalogueHarvester
import dev.landarex.core.car.TransactionCode
import dev.landarex.core.cluster.PanelWindowWire
import dev.landarex.core.health.AdbHealthReadout
import dev.landarex.core.helper.PrivilegedOutcome
import dev.landarex.core.licence.VinReport
import dev.landarex.core.licence.VinSources
import kotlin.math.min

/**
 * The helper > car boundary.
 *
 * Every transaction other than the dump and interface queries is checked
 * against [allowedUid]; any other caller gets a SecurityException.
 */
internal class HelperService(
    private val allowedUid: Int,
    private val buildIdentity: String,
    private val vehicle: VehicleBinder,
    /** Called when a client attaches. */
    private val onClientRegistered: () -> Unit,
    /** Called when the registered client dies. */
    private val onClientDied: () -> Unit,
    /** What the helper holds that the app asked for; reported in diagnostics(). */
    private val contexts: HelperContexts,
    /**
     * The app package. Passed to the cluster and car-text helpers, and the
     * base of the default cluster display name.
     */
    private val appPackage: String = "",
) : IVehicleHelper.Stub() {

    /**
     * Push is not implemented in this build; every requested pair answers
     * [PUSH_NOT_IMPLEMENTED].
     */
    override fun subscribe(ids: IntArray?, sink: IVehicleEventSink?): IntArray =
        IntArray((ids?.size ?: 0) / 2) { PUSH_NOT_IMPLEMENTED }

    // ---- the in-process Composition root ------------------------------------

    private var catalogueBytes: ByteArray? = null

    /**
     * A single CommandRunner is shared by every privileged helper below that takes one;
     * climateKeys is built without it.
     */
    private val commands = CommandRunner()
    private val climateKeys = ClimateKeyBinder()
    private val cluster = ClusterPrivileged(appPackage, vehicle, contexts, commands)
    private val language = LanguagePrivileged(contexts, commands)
    private val assistantDefault = AssistantPrivileged(commands)
    private val vinSearch = VinPrivileged(commands)
    private val carTexts = CarTextsPrivileged(commands, appPackage)
    private val adbHealth = AdbHealthPrivileged(commands)
    private val adbKeep = AdbKeepPrivileged(commands)
    /**
     * Stays "not dumped" until the first catalogueBegin, and diagnostics() reports it as the
     * catalogue line.
     */
    private var catalogueNote = "not dumped"

    /**
     * The most recently registered client; null before any registerClient and again after that
     * client's obituary runs.
     */
    private var client: IBinder? = null

    /**
     * The same protocol number that diagnostics() reports on its first line.
     */
    override fun ping(): Int = 16

    override fun buildIdentity(): String = buildIdentity

    override fun featureIdsForDevice(device: Int): IntArray? =
        CatalogueHarvester.featureIdsForDevice(device)

    // ---- the uid gate --------------------------------------------------------

    override fun onTransact(code: Int, data: Parcel, parcel: Parcel?, flags: Int): Boolean {
        // Dump and interface-descriptor transactions pass for any uid. Every other code is checked
        // here, before super.onTransact, so a refused caller never reaches a method body.
        if (code != IBinder.DUMP_TRANSACTION && code != IBinder.INTERFACE_TRANSACTION) {
            val caller = Binder.getCallingUid()
            if (caller != allowedUid) {
                throw SecurityException("uid $caller may not use this helper (it belongs to uid $allowedUid)")
            }
        }
        // The stub decodes the code and arguments and calls the matching override below.
        return super.onTransact(code, data, parcel, flags)
    }

    // ---- reads ---------------------------------------------------------------

    override fun readOne(code: Int, arg1: Int, arg2: Int): IntArray {
        // Codes that TransactionCode.isRead rejects get the pair [-20007, 0] without touching the
        // vehicle, which is the same pair readMany uses.
        if (!TransactionCode.isRead(code)) {
            return intArrayOf(-20007, 0)
        }
        return vehicle.read(code, arg1, arg2)
    }

    override fun readMany(ids: IntArray?): IntArray {
        // ids is read as triples (code, arg1, arg2), and the reply holds one pair per triple. A
        // null array or one whose length is not a multiple of 3 gets an empty reply, not a partial
        // one: 7 ints give nothing, while 6 ints give 2 requests and a 4-int reply.
        if (ids == null || ids.size % FIELDS_PER_REQUEST != 0) return IntArray(0)
        val requests = ids.size / FIELDS_PER_REQUEST
        // The limit is 256 requests (768 ints). A longer batch is refused whole rather than cut
        // short.
        if (requests > 256) return IntArray(0)
        val out = IntArray(requests * FIELDS_PER_REPLY)
        for (i in 0 until requests) {
            val c = ids[i * FIELDS_PER_REQUEST]
            // A throw from one vehicle.read becomes [-20005, 0] in that slot only, so the
            // remaining requests still run.
            val pair = try {
                if (TransactionCode.isRead(c)) vehicle.read(c, ids[i * FIELDS_PER_REQUEST + 1], ids[i * FIELDS_PER_REQUEST + 2])
                else intArrayOf(-20007, 0)
            } catch (_: Throwable) {
                intArrayOf(-20005, 0)
            }
            // Only the first two elements of each pair are copied, so vehicle.read must return at
            // least two.
            out[i * FIELDS_PER_REPLY] = pair[0]
            out[i * FIELDS_PER_REPLY + 1] = pair[1]
        }
        return out
    }

    // ---- writes --------------------------------------------------------------

    override fun writeOne(code: Int, arg1: Int, arg2: Int): IntArray =
        vehicle.write(code, arg1, arg2)

    /**
     * The feature-text read is disabled: it crashes the car's vehicle service.
     * The call is refused outright rather than attempted.
     */
    override fun readFeatureText(name: String?, offset: Int, length: Int): String =
        VinSources.encode(
            VinReport(
                emptyList(),
                listOf(
                    "unsupported: the feature-text read is disabled, code 9 crashes the car's vehicle service (spec 01 s3.2)",
                ),
            ),
        )

    // ---- features: the catalogue, chunked ------------------------------------

    override fun catalogueBegin(): Int {
        // Harvesting runs again on every call and replaces the stored bytes. Chunks fetched after
        // a later begin therefore come from the new dump.
        val built = CatalogueHarvester.harvest()
        val bytes = built.dump.toByteArray(Charsets.UTF_8)
        catalogueBytes = bytes
        catalogueNote =
            "${built.note}; ${built.namespaceCount} namespaces, ${built.symbolCount} symbols, " +
                "${built.deviceCount} device ids, ${bytes.size} bytes"
        // The length is in UTF-8 bytes, not characters, so client offsets for catalogueChunk are
        // byte offsets.
        return bytes.size
    }

    override fun catalogueChunk(offset: Int, maxLength: Int): ByteArray {
        // Before any catalogueBegin this returns an empty array.
        val src = catalogueBytes ?: return ByteArray(0)
        // An empty array also comes back for a negative offset, a non-positive length, or an
        // offset at or past the end. A client reading forward stops when it gets an empty chunk.
        if (offset < 0 || maxLength <= 0 || offset >= src.size) return ByteArray(0)
        // Each chunk is clamped to 64 KiB.
        val capped = min(maxLength, 64 * 1024)
        // Example: with 100000 bytes, offset 65536 and maxLength 200000, capped is 65536 and the
        // end is min(100000, 131072) = 100000, giving 34464 bytes.
        return src.copyOfRange(offset, min(src.size, offset + capped))
    }

    // ---- client registration -------------------------------------------------

    override fun registerClient(client: IBinder?) {
        // A null client is ignored and any existing registration is kept.
        client ?: return
        val previous = this.client
        if (previous != null) {
            try {
                // The previous binder is unlinked so its later death cannot clear the newly
                // registered client. Failures here are ignored.
                previous.unlinkToDeath(clientObituary, 0)
            } catch (_: Throwable) {
            }
        }
        this.client = client
        try {
            // If linking throws, for example because the client is already dead, the client stays
            // recorded with no obituary attached.
            client.linkToDeath(clientObituary, 0)
        } catch (_: Throwable) {
        }
        // Runs on every non-null registration, including a re-registration of the same binder.
        onClientRegistered()
    }

    /** The client's obituary: forgets the client and reports its death. */
    private val clientObituary = IBinder.DeathRecipient {
        // Only the current client is linked, because registerClient unlinks any earlier one, so
        // this clears the right binder.
        client = null
        onClientDied()
    }

    // ---- climate keys --------------------------------------------------------

    override fun climateKeyPress(key: Int, action: Int): Int = climateKeys.press(key, action)

    /**
     * The key handling is left to ClimateKeyBinder; no check is done here.
     */
    override fun climateKeyState(key: Int): Int = climateKeys.state(key)

    // ---- cluster -------------------------------------------------------------

    override fun clusterCreateVirtualDisplay(name: String?, width: Int, height: Int, densityDpi: Int, flags: Int, surface: Surface?): Int = cluster.createVirtualDisplay(name.orEmpty().ifBlank { "${appPackage}.cluster" }, width, height, densityDpi, flags, surface)

    override fun clusterSetProjectionMode(enabled: Boolean): Int = cluster.setProjectionMode(enabled)

    /**
     * A null key returns an empty string without asking the cluster.
     */
    override fun clusterSystemProperty(key: String?): String = key?.let { cluster.allowedSystemProperty(it) } ?: ""

    override fun helperSelfTest(): String = cluster.selfTest()

    override fun clusterReleaseVirtualDisplay(displayId: Int): Boolean = cluster.releaseVirtualDisplay(displayId)

    override fun clusterSetVirtualDisplaySurface(displayId: Int, surface: Surface?): Boolean = cluster.setVirtualDisplaySurface(displayId, surface)

    override fun clusterOverrideDensity(displayId: Int, densityDpi: Int): Int = cluster.overrideDensity(displayId, densityDpi)

    override fun clusterResetDensity(displayId: Int): Int = cluster.resetDensity(displayId)

    override fun clusterReadPanelRegister(register: Int): IntArray = cluster.readPanelRegister(register)

    override fun clusterWritePanelRegister(register: Int, value: Int): Int = cluster.writePanelRegister(register, value)

    override fun clusterSetWindowingMode(taskId: Int, windowingMode: Int): Int = cluster.setWindowingMode(taskId, windowingMode)

    override fun clusterSetTaskBounds(taskId: Int, bounds: IntArray?): Boolean = cluster.setTaskBounds(taskId, bounds)

    override fun clusterFocusTask(taskId: Int): Boolean = cluster.focusTask(taskId)

    override fun clusterRegisteredServices(): String = cluster.listServices().joinToString("\n")

    /**
     * A null or blank component returns 3 without calling the cluster. clusterLaunchOutcome
     * instead passes an empty component on to the cluster.
     */
    override fun clusterLaunch(component: String?, displayId: Int, windowingMode: Int, bounds: IntArray?, flags: Int): Int = if (component.isNullOrBlank()) 3 else cluster.launch(component, displayId, windowingMode, bounds, flags)

    override fun clusterListDisplays(): String = cluster.listDisplays()

    override fun clusterDisplaySnapshot(): String = cluster.displaySnapshot()

    override fun clusterFindTask(packageName: String?): String = cluster.findTask(packageName.orEmpty())

    override fun clusterRemoveTask(taskId: Int): Boolean = cluster.removeTask(taskId)

    override fun clusterMoveTaskToDisplay(taskId: Int, displayId: Int): Boolean = cluster.moveTaskToDisplay(taskId, displayId)

    override fun clusterGrantAppOps(): Boolean = cluster.grantAppOps()

    /**
     * A null service gives false and cluster is not called.
     */
    override fun clusterEnableAccessibilityService(service: String?): Boolean =
        service != null && cluster.enableAccessibilityService(service)

    override fun clusterStartDashboardActivity(displayId: Int): String =
        cluster.startDashboardActivity(displayId).encode()

    /**
     * Each line is key=value and ends in a newline. The contexts' own status lines follow
     * identity, and recent cluster commands come last.
     */
    override fun diagnostics(): String = buildString {
        append("protocol=").append(16).append('\n')
        append("identity=").append(buildIdentity).append('\n')
        contexts.statusLines().forEach { append(it).append('\n') }
        append("allowedUid=").append(allowedUid).append('\n')
        append("vehicleServicePresent=").append(vehicle.isPresent).append('\n')
        append("vehicleInterfaceDescriptor=").append(vehicle.interfaceDescriptor).append('\n')
        append("catalogue=").append(catalogueNote).append('\n')
        append("clientRegistered=").append(client != null).append('\n')
        append("push=").append(
            "not implemented in this build (spec 01 s9)",
        ).append('\n')
        // Each recent command becomes its own command= line, in the order cluster.recentCommands()
        // returns them.
        cluster.recentCommands().forEach { append("command=").append(it).append('\n') }
    }

    // ---- per-app language ----------------------------------------------------

    override fun languageReadout(): String = language.readout().encode()

    /**
     * A null config becomes an empty string before it is handed on, like the other nullable
     * strings in the outcome methods.
     */
    override fun languageConfigUpdate(config: String?): String =
        language.configUpdate(config.orEmpty()).encode()

    override fun languageSetPersistLocale(locale: String?): String =
        language.setPersistLocale(locale.orEmpty()).encode()

    override fun clusterWriteGlobalSettingOutcome(key: String?, value: Int): String =
        cluster.writeGlobalSettingOutcome(key.orEmpty(), value).encode()

    /**
     * The Boolean variant refuses a null key outright. The outcome variant above passes an empty
     * key to the cluster instead.
     */
    override fun clusterWriteGlobalSetting(key: String?, value: Int): Boolean =
        key != null && cluster.writeGlobalSetting(key, value)

    override fun clusterReadGlobalSettingOutcome(key: String?): String =
        cluster.readGlobalSettingOutcome(key.orEmpty()).encode()

    /**
     * Int.MIN_VALUE is returned for a null key without reading anything.
     */
    override fun clusterReadGlobalSetting(key: String?): Int =
        if (key == null) Int.MIN_VALUE else cluster.readGlobalSetting(key)

    override fun clusterEnableAccessibilityServiceOutcome(service: String?): String =
        cluster.enableAccessibilityServiceOutcome(service.orEmpty()).encode()

    override fun clusterDeleteGlobalSettingOutcome(key: String?): String =
        cluster.deleteGlobalSettingOutcome(key.orEmpty()).encode()

    /**
     * Any throw is turned into an encoded failed panel-window answer that names the exception
     * class.
     */
    override fun clusterPanelWindows(displayId: Int): String = try {
        cluster.panelWindows(displayId)
    } catch (error: Throwable) {
        PanelWindowWire.failed(
            PrivilegedOutcome.Unexplained("the helper failed: ${error.javaClass.simpleName}"),
        )
    }

    override fun clusterGrantAppOpsOutcome(): String = cluster.grantAppOpsOutcome().encode()

    /**
     * The default display name follows the same rule as clusterCreateVirtualDisplay: package plus
     * ".cluster" when the name is null or blank.
     */
    override fun clusterCreateVirtualDisplayOutcome(
        name: String?, width: Int, height: Int, densityDpi: Int, flags: Int, surface: Surface?,
    ): String = cluster.createVirtualDisplayOutcome(
        name.orEmpty().ifBlank { "${appPackage}.cluster" }, width, height, densityDpi, flags, surface,
    ).encode()

    override fun clusterLaunchOutcome(
        component: String?, displayId: Int, windowingMode: Int, bounds: IntArray?, flags: Int,
    ): String = cluster.launchOutcome(component.orEmpty(), displayId, windowingMode, bounds, flags).encode()

    // ---- assistant -----------------------------------------------------------

    override fun assistantReadout(): String = assistantDefault.readout().encode()

    /**
     * All three arguments are passed through as they are, nulls included, unlike the other string
     * entry points.
     */
    override fun assistantWrite(direction: String?, app: String?, short: String?): String =
        assistantDefault.write(direction, app, short).encode()

    // ---- car texts -----------------------------------------------------------

    override fun carTextsBegin(keys: Array<String>?): String =
        carTexts.begin(keys?.toSet() ?: emptySet()).encode()

    /**
     * The offset and length are not checked here; that is left to carTexts.
     */
    override fun carTextsChunk(offset: Int, maxLength: Int): ByteArray = carTexts.chunk(offset, maxLength)

    // ---- VIN -----------------------------------------------------------------

    override fun vinCandidates(): String = VinSources.encode(vinSearch.candidates())

    /**
     * A failed property read is still returned as a VinReport, with an empty first list and a note
     * naming the exception class.
     */
    override fun vinCloudProperty(): String = try {
        VinSources.encode(vinSearch.cloudProperty())
    } catch (error: Throwable) {
        VinSources.encode(
            VinReport(
                emptyList(),
                listOf("property read failed: ${error.javaClass.simpleName}"),
            ),
        )
    }

    // ---- adb -----------------------------------------------------------------

    override fun adbHealthReadout(): String = try {
        adbHealth.readout().encode()
    } catch (_: Throwable) {
        // Any throw while building the readout gives the UNKNOWN readout instead.
        AdbHealthReadout.UNKNOWN.encode()
    }

    override fun adbPersistClassicPort(): String = try {
        adbKeep.persistClassicPort().encode()
    } catch (error: Throwable) {
        // A throw is reported as UNREADABLE, with the exception class name as the explanation.
        PersistPortAnswer(
            PersistPortResult.UNREADABLE,
            "the helper failed: ${error.javaClass.simpleName}",
        ).encode()
    }

    companion object {
        /**
         * subscribe fills one entry with this value per pair of ids, using integer division: 5 ids
         * give 2 entries and null gives none.
         */
        const val PUSH_NOT_IMPLEMENTED = -1
        /**
         * Each readMany request is code, arg1, arg2.
         */
        private const val FIELDS_PER_REQUEST = 3
        /**
         * Each readMany reply slot holds the first two elements of the read result.
         */
        private const val FIELDS_PER_REPLY = 2
    }
}
