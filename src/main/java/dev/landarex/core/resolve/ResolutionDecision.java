/*
 * Names one reason for what happened to a symbol's address: eight KEPT_ values that leave the
 * address as it was, and INSTALLED_FROM_CATALOGUE, the single value that installs one from the
 * catalogue.
 */
package dev.landarex.core.resolve;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Why each symbol's address was kept or installed.
 */
public enum ResolutionDecision {
    KEPT_NO_SYMBOL,
    KEPT_SYMBOL_NOT_IN_CATALOGUE,
    KEPT_CATALOGUE_AGREES,
    KEPT_CANDIDATE_COLLIDES,
    KEPT_CANDIDATE_AMBIGUOUS,
    KEPT_PROBE_SENTINEL,
    KEPT_PROBE_OUT_OF_ENVELOPE,
    KEPT_PROBE_INCONCLUSIVE,
    INSTALLED_FROM_CATALOGUE;

    private static final EnumEntries<ResolutionDecision> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<ResolutionDecision> getEntries() {
        return $ENTRIES;
    }
}
