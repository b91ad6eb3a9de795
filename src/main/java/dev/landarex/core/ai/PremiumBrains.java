/*
 * Supplies a Brain on request. The companion's NONE supplier answers with null, so callers of
 * brain() must handle the no-brain case.
 */
package dev.landarex.core.ai;

public interface PremiumBrains {
    public static final Companion Companion_2 = Companion.INSTANCE;

    Brain brain();

    public static final class Companion {
        // Offers no brain at all.
        private static final PremiumBrains NONE = () -> noBrain();
        static final Companion INSTANCE = new Companion();

        private Companion() {
        }

        /**
         * Returns null, the only value NONE ever produces.
         */
        private static final Brain noBrain() {
            return null;
        }

        public final PremiumBrains getNONE() {
            return NONE;
        }
    }
}
