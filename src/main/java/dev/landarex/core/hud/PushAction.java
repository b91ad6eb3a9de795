/*
 * Lists the three outcomes a push scheduler tick can produce: send the guidance frame, send a
 * clear, or Idle. Each is a singleton with a private constructor, so callers compare against the
 * INSTANCE fields.
 */
package dev.landarex.core.hud;

/**
 * What the push scheduler does on a tick.*/
public interface PushAction {

    /** Send the current guidance frame. */
    public final class SendGuidance implements PushAction {
        public static final SendGuidance INSTANCE = new SendGuidance();

        private SendGuidance() {}

        /**
         * Any instance of this class is equal to any other, since the private constructor allows
         * only INSTANCE to exist.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SendGuidance)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // A fixed constant is consistent with equals, because every instance is equal.
            return 958978510;
        }

        @Override
        public String toString() {
            return "SendGuidance";
        }
    }

    /** Clear the glass. */
    public final class SendClear implements PushAction {
        public static final SendClear INSTANCE = new SendClear();

        private SendClear() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof SendClear)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return -1765258345;
        }

        @Override
        public String toString() {
            return "SendClear";
        }
    }

    /**
     * The tick neither sends guidance nor clears the glass.
     */
    public final class Idle implements PushAction {
        public static final Idle INSTANCE = new Idle();

        private Idle() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Idle)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return 736014498;
        }

        @Override
        public String toString() {
            return "Idle";
        }
    }
}
