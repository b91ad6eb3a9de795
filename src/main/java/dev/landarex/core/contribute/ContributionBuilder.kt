package dev.landarex.core.contribute

import dev.landarex.core.catalogue.Catalogue

/**
 * Shapes what we learned from the car into a contribution and writes it out as JSON.
 *
 * Deterministic on purpose: both maps are sorted by key, so the same input always gives the same
 * JSON.
 */
object ContributionBuilder {

    /**
     * toSortedMap orders keys by natural String order, so the output does not depend on the order
     * the catalogue stored them in.
     */
    fun build(firmware: FirmwareIdentity, catalogue: Catalogue): CatalogueContribution =
        CatalogueContribution(
            schemaVersion = CatalogueContribution.SCHEMA_VERSION,
            firmwareFingerprint = firmware.fingerprint,
            model = firmware.model,
            buildProduct = firmware.buildProduct,
            androidRelease = firmware.androidRelease,
            androidSdk = firmware.androidSdk,
            symbolCountReported = catalogue.reportedSymbolCount,
            // Sorted by symbol, so the JSON is byte-stable run to run.
            symbols = catalogue.symbols.toSortedMap(),
            devices = catalogue.devices.toSortedMap(),
        )

    /**
     * Symbols goes last because only the map with last = true omits its trailing comma, so
     * reordering the maps means moving that flag too.
     */
    fun toJson(contribution: CatalogueContribution, indent: String = "  "): String {
        val sb = StringBuilder()
        sb.append("{\n")
        sb.append(indent).append("\"schemaVersion\": ").append(contribution.schemaVersion).append(",\n")
        sb.append(indent).append("\"firmwareFingerprint\": ").append(quote(contribution.firmwareFingerprint)).append(",\n")
        sb.append(indent).append("\"model\": ").append(quote(contribution.model)).append(",\n")
        sb.append(indent).append("\"buildProduct\": ").append(quote(contribution.buildProduct)).append(",\n")
        sb.append(indent).append("\"androidRelease\": ").append(quote(contribution.androidRelease)).append(",\n")
        sb.append(indent).append("\"androidSdk\": ").append(contribution.androidSdk).append(",\n")
        sb.append(indent).append("\"symbolCountReported\": ").append(contribution.symbolCountReported).append(",\n")
        appendMap(sb, indent, "devices", contribution.devices, last = false)
        appendMap(sb, indent, "symbols", contribution.symbols, last = true)
        return sb.append("}\n").toString()
    }

    /** Writes `"name": { ... }` at one indent level, its entries at two; a trailing comma unless [last]. */
    private fun appendMap(
        sb: StringBuilder,
        indent: String,
        name: String,
        map: Map<String, Int>,
        last: Boolean,
    ) {
        sb.append(indent).append('"').append(name).append("\": {")
        // An empty map is written inline as {} with nothing between the braces.
        if (map.isEmpty()) {
            sb.append('}')
        } else {
            sb.append('\n')
            val entries = map.entries.toList()
            entries.forEachIndexed { i, (key, value) ->
                sb.append(indent).append(indent).append(quote(key)).append(": ").append(value)
                // The final entry gets no comma, since JSON allows no trailing comma.
                if (i < entries.size - 1) sb.append(',')
                sb.append('\n')
            }
            sb.append(indent).append('}')
        }
        if (!last) sb.append(',')
        sb.append('\n')
    }

    /** A JSON string literal: quotes, backslashes and control characters escaped. */
    private fun quote(s: String): String {
        val sb = StringBuilder("\"")
        for (c in s) {
            when (c) {
                '\t' -> sb.append("\\t")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '"' -> sb.append("\\\"")
                '\\' -> sb.append("\\\\")
                else -> if (c < ' ') sb.append("\\u%04x".format(c.code)) else sb.append(c)
            }
        }
        return sb.append('"').toString()
    }
}
