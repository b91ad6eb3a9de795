package dev.landarex.car

import android.content.Context
import android.os.Build
import android.util.Log
import dev.landarex.core.catalogue.Catalogue
import dev.landarex.core.catalogue.CatalogueCacheFormat
import dev.landarex.core.catalogue.CatalogueParser
import dev.landarex.core.contribute.FirmwareIdentity
import dev.landarex.core.helper.HelperOp
import dev.landarex.core.param.DefaultParams
import dev.landarex.helper.IVehicleHelper
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * The car's parameter catalogue (symbol → feature id, device → port).
 *
 * Read from the car through the helper (`catalogueBegin`, then `catalogueChunk` pages) and kept
 * in a cache file that is valid only for this firmware fingerprint and app build, so a restart
 * does not need the helper to know the catalogue again.
 */
class CatalogueRepository(
    private val context: Context,
    private val supervisor: HelperSupervisor,
) {
    /** One load or harvest at a time. */
    private val mutex = Mutex()

    private val cacheFile: File get() = File(context.filesDir, CACHE_FILE)

    /** The catalogue in hand; empty until one was read from the cache or the car. */
    @Volatile
    var catalogue: Catalogue = Catalogue.EMPTY
        private set

    /**
     * Where [catalogue] came from, for diagnostics. Starts with "cache" when it was read from
     * the cache file.
     */
    @Volatile
    var origin: String = "not loaded"
        private set

    /** The head unit's build fingerprint. */
    val firmwareFingerprint: String
        get() = Build.FINGERPRINT ?: ""

    /** What identifies this firmware in a catalogue contribution. */
    val firmwareIdentity: FirmwareIdentity
        get() = FirmwareIdentity(
            fingerprint = firmwareFingerprint,
            model = Build.MODEL ?: "",
            buildProduct = Build.PRODUCT ?: "",
            androidRelease = Build.VERSION.RELEASE ?: "",
            androidSdk = Build.VERSION.SDK_INT,
        )

    /** How many of the catalogue's symbols this build reads. */
    val usableSymbolCount: Int
        get() = catalogue.symbols.keys.count { it in USED_SYMBOLS }

    init {
        readCache()
    }

    /** The catalogue in hand, else the cached one, else one read from the car. */
    suspend fun load(): Catalogue = mutex.withLock {
        if (!catalogue.isEmpty) return@withLock catalogue
        readCache() ?: harvestLocked()
    }

    /** Reads the catalogue from the car afresh and replaces the cache with it. */
    suspend fun refresh(): Catalogue = mutex.withLock { harvestLocked() }

    private fun readCache(): Catalogue? {
        val text = try {
            cacheFile.takeIf { it.isFile }?.readText() ?: return null
        } catch (e: Throwable) {
            Log.w(TAG, "could not read the catalogue cache", e)
            return null
        }
        // A cache of another firmware or app build reads as null and is left to be replaced.
        val cached = CatalogueCacheFormat.read(text, firmwareFingerprint, APP_BUILD) ?: return null
        if (cached.catalogue.isEmpty) return null
        catalogue = cached.catalogue
        origin = "cache written at ${cached.header.writtenAtMillis}, " +
            "${cached.header.storedSymbolCount} of ${cached.header.reportedSymbolCount} symbols kept"
        return cached.catalogue
    }

    /**
     * Asks the helper for the catalogue. A failure keeps the catalogue in hand and says why in
     * [origin].
     */
    private suspend fun harvestLocked(): Catalogue = withContext(Dispatchers.IO) {
        val helper = supervisor.helperFor(HelperOp.CATALOGUE)
        if (helper == null) {
            origin = "live read not possible: the helper is not reachable"
            return@withContext catalogue
        }
        val bytes = try {
            dump(helper)
        } catch (e: Throwable) {
            Log.w(TAG, "catalogue dump failed", e)
            origin = "live read failed: ${e.javaClass.simpleName}"
            return@withContext catalogue
        }
        val parsed = CatalogueParser.parse(String(bytes, Charsets.UTF_8))
        if (parsed.isEmpty) {
            origin = "live read gave no symbols (${bytes.size} bytes)"
            return@withContext catalogue
        }
        catalogue = parsed
        origin = "live from the helper, ${bytes.size} bytes"
        try {
            cacheFile.writeText(
                CatalogueCacheFormat.write(
                    parsed, USED_SYMBOLS, firmwareFingerprint, APP_BUILD, System.currentTimeMillis(),
                ),
            )
        } catch (e: Throwable) {
            Log.w(TAG, "could not write the catalogue cache", e)
        }
        parsed
    }

    /** The helper's dump, paged until an empty chunk or the announced size. */
    private fun dump(helper: IVehicleHelper): ByteArray {
        val total = helper.catalogueBegin()
        val out = ByteArrayOutputStream(maxOf(total, 0))
        while (out.size() < total) {
            val chunk = helper.catalogueChunk(out.size(), CHUNK_BYTES) ?: break
            if (chunk.isEmpty()) break
            out.write(chunk)
        }
        return out.toByteArray()
    }

    private companion object {
        const val TAG = "CatalogueRepository"
        const val CACHE_FILE = "catalogue.cache"
        const val APP_BUILD = "47/1.1.30/v1.1.27-113-ga8441ac86a0c"

        /** The helper clamps each chunk to 64 KiB. */
        const val CHUNK_BYTES = 64 * 1024

        /** The catalogue symbols that some parameter of this build is read by. */
        val USED_SYMBOLS: Set<String> = DefaultParams.ALL.mapNotNull { it.symbol }.toSet()
    }
}
