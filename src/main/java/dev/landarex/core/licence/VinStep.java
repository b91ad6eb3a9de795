/*
 * Models the rungs of the VIN read ladder as objects sharing one label method; each rung is a
 * stateless singleton reached through its INSTANCE field.
 */
package dev.landarex.core.licence;

/** The rungs of the VIN read ladder. */
public interface VinStep {
    /** A short label for this rung. */
    String getLabel();

    /**
     * The private constructor keeps INSTANCE the only object, so identity and equals agree.
     */
    final class CloudProperty implements VinStep {
        public static final VinStep.CloudProperty INSTANCE = new VinStep.CloudProperty();

        private CloudProperty() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Any CloudProperty counts as equal, because the class holds no state.
            if (!(o instanceof VinStep.CloudProperty)) {
                return false;
            }
            return true;
        }

        @Override
        public String getLabel() {
            return "prop:persist.sys.cloud.last_vin";
        }

        @Override
        public int hashCode() {
            // A fixed hash keeps hashCode consistent with equals for the single instance.
            return -830098259;
        }

        @Override
        public String toString() {
            return "CloudProperty";
        }
    }

    /**
     * Built the same way as CloudProperty: one INSTANCE, state-free equals, a fixed hash and a
     * class-name toString.
     */
    final class Generic implements VinStep {
        public static final VinStep.Generic INSTANCE = new VinStep.Generic();

        private Generic() {}

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof VinStep.Generic)) {
                return false;
            }
            return true;
        }

        @Override
        public String getLabel() {
            return "L-4 scans";
        }

        @Override
        public int hashCode() {
            return 306823578;
        }

        @Override
        public String toString() {
            return "Generic";
        }
    }
}
