package dev.landarex.ui

import dev.landarex.core.language.LocaleCapture
import dev.landarex.core.language.LocaleExperiment

/**
 * What the language card shows.
 *
 * [before] and [after] are the two sides of an experiment.
 */
data class HeadUnitLanguageUi(
    val busy: Boolean = false,
    val warned: Boolean = false,
    val before: LocaleCapture? = null,
    val after: LocaleCapture? = null,
    val outcome: LocaleExperiment.Outcome? = null,
    val russianListed: Boolean? = null,
    val vendorCandidates: List<String> = emptyList(),
    val journal: List<String> = emptyList(),
    val restored: Boolean = false,
) {
    /** True when both captures exist and [LocaleExperiment.needsRestore] says so. */
    val canRestore: Boolean
        get() = before != null && after != null && LocaleExperiment.needsRestore(before, after)
}
