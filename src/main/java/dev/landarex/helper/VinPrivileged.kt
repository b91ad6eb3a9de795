package dev.landarex.helper

import dev.landarex.core.helper.HelperCommands
import dev.landarex.core.licence.Vin
import dev.landarex.core.licence.VinCandidate
import dev.landarex.core.licence.VinReport
import dev.landarex.core.licence.VinSources

/**
 * Where the helper looks for the car's VIN: the cloud last-VIN property first, then a scan of
 * every system property for a value shaped like a VIN.
 */
internal class VinPrivileged(private val commands: CommandRunner) {

    /** `persist.sys.cloud.last_vin`, the car's own record. */
    fun cloudProperty(): VinReport {
        val r = commands.run(HelperCommands.getProp(CLOUD_PROPERTY), BOUND_MS, CHARS)
        if (!r.succeeded) return VinReport(emptyList(), listOf("getprop $CLOUD_PROPERTY failed: ${r.reportLine}"))
        val value = r.firstLine?.let(Vin::normalise)
            ?: return VinReport(emptyList(), listOf("$CLOUD_PROPERTY is unset"))
        return VinReport(listOf(VinCandidate(VinSources.CLOUD_PROPERTY, value)), emptyList())
    }

    /** Every property whose value is a syntactically valid VIN, named by its property. */
    fun candidates(): VinReport {
        val r = commands.runQuiet(HelperCommands.getPropAll(), BOUND_MS, ALL_CHARS)
        if (!r.succeeded) return VinReport(emptyList(), listOf("getprop failed: ${r.reportLine}"))
        val found = r.lines.mapNotNull { line ->
            // Lines read `[name]: [value]`.
            val m = PROPERTY_LINE.matchEntire(line) ?: return@mapNotNull null
            val value = Vin.normalise(m.groupValues[2])
            if (value.length != Vin.LENGTH || Vin.syntaxProblem(value) != null) null
            else VinCandidate("prop:${m.groupValues[1]}", value)
        }
        return VinReport(found, listOf("${r.lines.size} properties scanned, ${found.size} VIN-shaped"))
    }

    private companion object {
        const val CLOUD_PROPERTY = "persist.sys.cloud.last_vin"
        const val BOUND_MS = 3_000L
        const val CHARS = 1024
        const val ALL_CHARS = 256 * 1024
        val PROPERTY_LINE = Regex("^\\[([^\\]]+)]: \\[(.*)]$")
    }
}
