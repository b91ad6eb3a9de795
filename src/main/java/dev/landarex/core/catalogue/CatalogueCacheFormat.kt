package dev.landarex.core.catalogue

/**
 * Reads and writes the catalogue cache file.
 *
 * This type does no file I/O.
 */
object CatalogueCacheFormat {

    /** The layout version; [read] rejects any other. */
    const val FORMAT_VERSION = 1

    private const val MAGIC = "#landarex-catalogue"

    /** Extracts the `#key=` comment-header value from the lines, or null if not found. */
    private fun readHeader(lines: List<String>, key: String): String? =
        lines.firstOrNull {
            // The first matching line wins; everything after its first '=' is the value.
            it.startsWith("#$key=")
        }?.substringAfter('=')

    /**
     * Returns null when the text is not a cache this build can use — wrong
     * magic, version, firmware fingerprint or app build identity.
     */
    fun read(
        text: String,
        expectedFirmwareFingerprint: String,
        expectedAppBuildIdentity: String,
    ): CatalogueCacheFile? {
        val lines = text.lineSequence().toList()
        val magic = lines.firstOrNull()?.trim() ?: return null
        if (!magic.startsWith(MAGIC)) return null
        // "#landarex-catalogue 1" leaves "1" after prefix removal; any other text after the magic
        // fails to parse and rejects the file.
        val version = magic.removePrefix(MAGIC).trim().toIntOrNull() ?: return null
        if (version != FORMAT_VERSION) return null

        val firmware = readHeader(lines, "firmware") ?: return null
        val app = readHeader(lines, "app") ?: return null
        // Compare with the sanitised form, since write stored that; a raw fingerprint containing
        // '=' or a line break would otherwise never match.
        if (firmware != sanitise(expectedFirmwareFingerprint)) return null
        if (app != sanitise(expectedAppBuildIdentity)) return null

        // The header lines are passed to the parser along with the body.
        val catalogue = CatalogueParser.parse(lines.asSequence())
        val header = CatalogueCacheHeader(
            formatVersion = version,
            firmwareFingerprint = firmware,
            appBuildIdentity = app,
            reportedSymbolCount = readHeader(lines, "reported")?.toIntOrNull()
                ?: catalogue.reportedSymbolCount,
            storedSymbolCount = catalogue.symbols.size,
            ambiguousSymbolCount = readHeader(lines, "ambiguous")?.toIntOrNull()
                ?: catalogue.ambiguousSymbols.size,
            writtenAtMillis = readHeader(lines, "written")?.toLongOrNull() ?: 0L,
        )
        // Report the symbol count from the header rather than the parsed body.
        return CatalogueCacheFile(
            header = header,
            catalogue = catalogue.copy(reportedSymbolCount = header.reportedSymbolCount),
        )
    }

    /**
     * Writes the header, all devices of [catalogue], and those of its symbols
     * that are in [keepSymbols], each sorted by name.
     */
    fun write(
        catalogue: Catalogue,
        keepSymbols: Set<String>,
        firmwareFingerprint: String,
        appBuildIdentity: String,
        writtenAtMillis: Long,
    ): String {
        // Only kept symbols are written, while the reported and ambiguous counts describe the
        // whole catalogue, so stored may be smaller than reported.
        val retained = catalogue.symbols.filterKeys { it in keepSymbols }
        val out = StringBuilder()
        out.appendLine("$MAGIC $FORMAT_VERSION")
        out.appendLine("#firmware=${sanitise(firmwareFingerprint)}")
        out.appendLine("#app=${sanitise(appBuildIdentity)}")
        out.appendLine("#reported=${catalogue.reportedSymbolCount}")
        out.appendLine("#stored=${retained.size}")
        out.appendLine("#ambiguous=${catalogue.ambiguousSymbols.size}")
        out.appendLine("#written=$writtenAtMillis")
        // The Device. prefix keeps device ports apart from symbol entries.
        catalogue.devices.toSortedMap().forEach { (device, port) -> out.appendLine("Device.$device=$port") }
        retained.toSortedMap().forEach { (symbol, did) -> out.appendLine("$symbol=$did") }
        return out.toString()
    }

    // Header values must not contain line breaks or '=', which would corrupt
    // the header layout.
    private fun sanitise(value: String): String = value.replace(Regex("""[\r\n=]"""), "_")
}
