/*
 * Assembles a plain-text probe report. render writes, in a fixed order, the car identity, the
 * survival headline, finding, verdict and caveats, the observed shutdowns and kills, the harvest
 * outcome and each survey section. It then passes the whole text through
 * SurveyRedactor.redactBlock. auditRendered audits that same redacted output.
 */
package dev.landarex.core.probe

data class ProbeReport(
    val generatedAtMillis: Long,
    val appVersion: String,
    val survival: Analysis,
    val harvest: HarvestOutcome?,
    val sections: List<SurveySection>,
    val carIdentity: CarIdentity? = null,
    val bootResume: String? = null,
) {
    /**
     * Runs the redaction audit over the final rendered text, i.e. the exact
     * bytes that get copied out, rather than over the inputs.
     */
    fun auditRendered(): List<String> = SurveyRedactor.audit(render())

    /**
     * Blocks whose value is null or empty are skipped whole, so their headers never appear alone;
     * the survival headline, harvest and section headers are always written.
     */
    fun render(): String {
        val out = StringBuilder()
        out.appendLine("DriveLab on-car probe")
        out.appendLine("generated: $generatedAtMillis")
        out.appendLine("probe version: $appVersion")
        out.appendLine()

        val car = carIdentity
        if (car != null) {
            out.appendLine("== the car ==")
            // A null name prints as unknown; the renamed-by-owner suffix is added only when
            // defaultNameMayBeOwnerEdited is true.
            out.appendLine("  name: ${car.defaultName ?: "unknown"}" +
                if (car.defaultNameMayBeOwnerEdited)
                    "   (persist.sys property: may have been renamed by the owner)" else "")
            out.appendLine("  series: ${car.series ?: "unknown"}")
            out.appendLine("  type: ${car.type ?: "unknown"}")
            // Build.MODEL is the infotainment unit, not the car.
            out.appendLine("  head unit: ${car.headUnitModel ?: "unknown"}   " +
                "(ro.product.model names the INFOTAINMENT UNIT, not the car)")
            out.appendLine()
        }

        out.appendLine("== the question this exists to answer ==")
        out.appendLine(SurvivalAnalysis.headline(survival))

        val finding = SurvivalAnalysis.provisionalFinding(survival)
        if (finding != null) {
            out.appendLine()
            out.appendLine(finding)
        }

        SurvivalAnalysis.lastLineVerdict(survival)?.let {
            out.appendLine()
            out.appendLine(it)
        }

        bootResume?.let {
            out.appendLine()
            out.appendLine(it)
        }

        SurvivalAnalysis.caveats(survival).forEach { out.appendLine("  caveat: $it") }
        out.appendLine()

        // Seconds come from integer division, so resolutionMillis 1999 prints as +-1 s. A null
        // aliveAfterScreenOffMillis drops its clause, while a null internetAfterScreenOffMillis
        // prints not proven.
        if (survival.observations.isNotEmpty()) {
            out.appendLine("== observed shutdowns (newest last) ==")
            survival.observations.forEach {
                out.appendLine(
                    "  evidence ${it.evidence}; sentry ${it.sentry}; last sample at ${it.lastAliveAtMillis}; " +
                        "+-${it.resolutionMillis / 1000} s" +
                        (it.aliveAfterScreenOffMillis
                            ?.let { ms -> "; alive after screen-off ${ms / 1000} s" } ?: "") +
                        "; internet after screen-off ${it.internetAfterScreenOffMillis?.let { ms -> "${ms / 1000} s" } ?: "not proven"}" +
                        "; last transport ${it.lastTransport}" +
                        if (it.lowerBoundOnly) "; LOWER BOUND (the probe stopped itself)" else "",
                )
            }
            out.appendLine()
        }

        // Kills are listed apart from shutdowns; durationMillis 65000 prints as ran 65 s.
        if (survival.kills.isNotEmpty()) {
            out.appendLine("== runs that ended while the unit stayed up (NOT shutdowns) ==")
            survival.kills.forEach {
                out.appendLine("  ran ${it.durationMillis / 1000} s, ${it.samples} samples" +
                    if (it.afterScreenOff) ", after the screen went off" else "")
            }
            out.appendLine()
        }

        out.appendLine("== catalogue harvest ==")
        // A null harvest still gets its heading, with not attempted in place of describe().
        out.appendLine("  ${harvest?.describe() ?: "not attempted"}")
        out.appendLine()

        for (section in sections) {
            out.appendLine("== ${section.title} ==")
            section.note?.let { out.appendLine("  ($it)") }
            // The failure line wins: appendLine returns the non-null builder, so the elvis branch
            // runs only when failure is null. That branch tells an empty result from a failed
            // collection.
            section.failure?.let { out.appendLine("  COULD NOT COLLECT: $it") }
                ?: if (section.lines.isEmpty()) {
                    out.appendLine("  (nothing found -- the collector ran and returned no rows)")
                } else {
                    section.lines.forEach { out.appendLine("  $it") }
                }
            out.appendLine()
        }
        // Redaction runs once over the complete text, so callers and auditRendered only ever see
        // redacted output.
        return SurveyRedactor.redactBlock(out.toString())
    }
}
