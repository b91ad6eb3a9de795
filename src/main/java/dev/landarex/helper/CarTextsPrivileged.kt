package dev.landarex.helper

import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.translate.CarTexts
import dev.landarex.core.translate.CarTextsNote
import dev.landarex.core.translate.CarTextsSummary
import dev.landarex.core.translate.HomeActivity
import dev.landarex.core.translate.ResourceTable
import dev.landarex.core.translate.TargetPolicy
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipFile

/**
 * The car's TEXTS, read from the installed packages' resource tables
 * INSIDE the helper, packed into one session, and handed out in
 * bounded chunks.
 *
 * Every command output and every table read is bounded. A new
 * [begin] replaces the earlier session.
 */
internal class CarTextsPrivileged(
    private val commands: CommandRunner,
    private val ownPackage: String,
) {

    /**
     * Volatile because chunk does not take the begin lock. A reader on another thread still sees
     * the latest assignment.
     */
    @Volatile
    private var file: ByteArray? = null

    /**
     * The car's resolved home package, or null when the query fails.
     * The installed home activities are offered lazily to the judgement.
     */
    private fun harvestHome(): String? {
        val home = commands.run(CarTexts.resolveHome(), PATH_BOUND_MS, PATH_OUTPUT_CHARS)
        if (!home.succeeded) return null
        // candidateHomes is passed uncalled. The two extra listings run only if homeOf asks for
        // them.
        return CarTexts.homeOf(home.output, ownPackage) { candidateHomes() }
    }

    /**
     * The HOME-role activities among the installed system packages; an
     * empty list when either query fails.
     */
    private fun candidateHomes(): List<HomeActivity> {
        val dump = commands.run(
            CarTexts.listHomes(),
            PATH_BOUND_MS,
            PATH_OUTPUT_CHARS,
        )
        if (!dump.succeeded) return emptyList()
        val installed = commands.run(
            CarTexts.listSystemPackages(),
            LIST_BOUND_MS,
            LIST_OUTPUT_CHARS,
        )
        if (!installed.succeeded) return emptyList()
        // Only home activities belonging to listed system packages are kept.
        return CarTexts.homesIn(dump.output, CarTexts.packagesIn(installed.output).toSet())
    }

    /**
     * One package: each APK's resource table parsed and its texts ADDED
     * to the builder. Returns the package's summary: APK count, bytes
     * added, and its worst-relevant note.
     */
    private fun read(pkg: String, builder: CarTexts.Builder): CarTextsSummary.Package {
        val paths = commands.run(
            CarTexts.pathOf(pkg), PATH_BOUND_MS, PATH_OUTPUT_CHARS,
        )
        // A failed path query is reported like a package with no APK: NO_APK, zero counts.
        val apks = if (paths.succeeded) CarTexts.apksIn(paths.output) else emptyList()
        if (apks.isEmpty()) {
            return CarTextsSummary.Package(pkg, 0, 0, CarTextsNote.NO_APK)
        }
        val notes = mutableListOf<CarTextsNote>()
        var bytes = 0
        for (apk in apks) {
            val (table, note) = tableOf(apk)
            if (table == null) {
                notes.add(note)
                continue
            }
            val result = ResourceTable.read(table)
            val counts = result.counts
            notes.add(
                if (result.unreadable != null) {
                    CarTextsNote.UNREADABLE
                } else if (
                    counts.skippedChunks > 0 || counts.skippedEntries > 0 ||
                    counts.badStrings > 0 || counts.truncated
                ) {
                    CarTextsNote.PARTLY_READ
                } else {
                    CarTextsNote.READ
                },
            )
            // Texts are added whatever the note says, so an UNREADABLE or PARTLY_READ table still
            // contributes what the parse returned.
            bytes += builder.add(pkg, result.texts)
        }
        // PARTLY_READ ranks above READ, then the first note in order. For example, [READ,
        // PARTLY_READ] gives PARTLY_READ, [UNREADABLE, READ] gives READ, and [NO_TABLE,
        // UNREADABLE] gives NO_TABLE.
        val worst = notes.firstOrNull { it == CarTextsNote.PARTLY_READ }
            ?: notes.firstOrNull { it == CarTextsNote.READ }
            ?: notes.firstOrNull()
            ?: CarTextsNote.NO_TABLE
        return CarTextsSummary.Package(pkg, apks.size, bytes, worst)
    }

    /**
     * The whole stream's bytes - or null once it runs past [length]
     * bytes. One read call is not promised to fill the buffer.
     */
    private fun readBounded(stream: InputStream, length: Long): ByteArray? {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(BUFFER_BYTES)
        var total = 0L
        while (true) {
            val n = stream.read(buffer)
            if (n < 0) break
            total += n
            // The check comes before the write, so `out` never holds more than `length` bytes. A
            // stream of exactly `length` bytes is accepted.
            if (total > length) return null
            out.write(buffer, 0, n)
        }
        return out.toByteArray()
    }

    /**
     * One APK's `resources.arsc`: bounded bytes, or null TOGETHER WITH
     * the reason they are absent. An over-cap resource table is not an
     * unreadable one.
     */
    private fun tableOf(path: String): Pair<ByteArray?, CarTextsNote> = try {
        ZipFile(File(path)).use { zip ->
            val stored = zip.getEntry(TABLE_ENTRY)
                ?: return null to CarTextsNote.NO_TABLE
            // The declared size is checked first; the read itself stays
            // bounded too, whatever the directory claims.
            if (stored.size > 67_108_864L) {
                return null to CarTextsNote.TABLE_TOO_LARGE
            }
            val bytes = zip.getInputStream(stored).use {
                // The cap is 67,108,864 bytes (64 MiB), the same limit as the declared-size check
                // above.
                readBounded(it, 67_108_864L)
            }
            if (bytes == null) {
                // An over-cap stream reports TABLE_TOO_LARGE, not UNREADABLE.
                null to CarTextsNote.TABLE_TOO_LARGE
            } else {
                bytes to CarTextsNote.READ
            }
        }
    } catch (e: IOException) {
        // Only I/O and security failures become UNREADABLE. Any other exception leaves this
        // method.
        null to CarTextsNote.UNREADABLE
    } catch (e: SecurityException) {
        null to CarTextsNote.UNREADABLE
    }

    /**
     * Measure the car's texts and pack the bytes, keeping them for
     * [chunk]. Replaces any earlier session.
     *
     * [also] is filtered to the default targets that are valid package
     * names; the car's home is added when [also] names it.
     */
    @Synchronized
    fun begin(also: Set<String>): CarTextsSummary {
        // The session is cleared first. A chunk call during begin, or after a failed listing, gets
        // empty bytes instead of the old session's.
        file = null
        val floor = also.filter {
            it in TargetPolicy.DEFAULTS && HelperCommands.isPackageName(it)
        }.toSet()
        // The home is asked of the car only when [also] names something
        // beyond the floor, and kept only if [also] names it too.
        val harvested = if (also.any { it !in floor }) harvestHome()?.takeIf { it in also } else null
        // If the listing fails, begin returns an unsuccessful empty summary and no session is
        // kept.
        val listed = commands.run(CarTexts.listPackages(), LIST_BOUND_MS, LIST_OUTPUT_CHARS)
        if (!listed.succeeded) {
            return CarTextsSummary(false, 0L, 0, false, emptyList())
        }
        val targets = CarTexts.targets(
            CarTexts.packagesIn(listed.output),
            ownPackage,
            floor + listOfNotNull(harvested),
            harvested,
        )
        val builder = CarTexts.Builder()
        val packages = targets.map { read(it, builder) }
        val bytes = builder.bytes()
        // The session is published only after every package is read, so chunk never serves a
        // partial pack.
        file = bytes
        return CarTextsSummary(true, bytes.size.toLong(), builder.lineCount, builder.truncated, packages)
    }

    /**
     * At most [length] bytes (and at most 64 KiB) of the packed texts
     * from [offset]; empty when there is no session or the range is
     * out of bounds.
     */
    fun chunk(offset: Int, length: Int): ByteArray {
        val bytes = file ?: return ByteArray(0)
        // An offset equal to the size is out of range and gives empty bytes.
        if (offset < 0 || length <= 0 || offset >= bytes.size) return ByteArray(0)
        // Example: with 100,000 bytes, offset 60,000 and length 100,000, the length caps to
        // 65,536. The end is min(100,000, 125,536), so 40,000 bytes are returned.
        return bytes.copyOfRange(offset, minOf(bytes.size, offset + length.coerceAtMost(65_536)))
    }

    private companion object {
        /** Read buffer for a resource table stream. */
        const val BUFFER_BYTES = 65_536

        /** The resource table's entry inside an APK's zip. */
        const val TABLE_ENTRY = "resources.arsc"

        /** Time bound for the package listings. */
        const val LIST_BOUND_MS = 10_000L

        /** Time bound for the path and home queries. */
        const val PATH_BOUND_MS = 5_000L

        /** Output bound for the path and home queries. */
        const val PATH_OUTPUT_CHARS = 16_384

        /** Output bound for the package listings. */
        const val LIST_OUTPUT_CHARS = 512 * 1024
    }
}
