package dev.landarex.core.safety;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

/**
 * The firmware builds the climate keys are proven on. A build fingerprint is proven when every
 * needle of some proving set is one of its substrings; a null or blank fingerprint is never
 * proven.
 */
public final class ClimateKeyFirmware {
    /** The interface descriptor of the climate service. */
    public static final String DESCRIPTOR = "android.os.IAirConditioningService";

    /** The build-fingerprint system property. */
    public static final String FINGERPRINT_PROPERTY = "ro.build.fingerprint";

    public static final ClimateKeyFirmware INSTANCE = new ClimateKeyFirmware();

    // Each proving set is a list of substrings; a fingerprint is proven when ALL needles of a set
    // occur in it.
    private static final List<List<String>> PROVEN =
            CollectionsKt.listOf(CollectionsKt.listOf("DiLink5.0", "20251207"));

    private ClimateKeyFirmware() {}

    /**
     * This returns the same list the check iterates, not a copy.
     */
    public final List<List<String>> getPROVEN() {
        return PROVEN;
    }

    /** Whether {@code fingerprint} matches a proving set by the needles above. */
    public static boolean proven(String fingerprint) {
        // A null or blank fingerprint is refused before any needle is tried, so it is never
        // proven.
        if (fingerprint == null || StringsKt.isBlank(fingerprint)) {
            return false;
        }
        // Sets are alternatives and needles within a set all must hold. A fingerprint holding both
        // needles of the one set is proven, and one holding only one of them is not.
        for (List<String> needles : PROVEN) {
            boolean allFound = true;
            for (String needle : needles) {
                // The match is a plain case-sensitive substring test. Needles may sit anywhere and
                // in any order.
                if (!fingerprint.contains(needle)) {
                    allFound = false;
                    break;
                }
            }
            if (allFound) {
                return true;
            }
        }
        return false;
    }
}
