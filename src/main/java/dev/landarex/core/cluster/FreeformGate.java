/*
 * Holds the fixed values of a freeform support setting: the key it is stored under, integer on and
 * off values, and two SettingValue constants. The static block builds both constants once from
 * those same numbers, ARMED from 1 and OFF_WHEN_FACTORY_UNKNOWN from 0.
 */
package dev.landarex.core.cluster;

import dev.landarex.core.helper.SettingValue;

public final class FreeformGate {

    public static final FreeformGate INSTANCE = new FreeformGate();

    public static final SettingValue ARMED;
    public static final SettingValue OFF_WHEN_FACTORY_UNKNOWN;
    public static final String SETTING_KEY = "enable_freeform_support";
    public static final int ON = 1;
    public static final int OFF = 0;
    public static final String CONSUMER_CLUSTER_DIRECT = "cluster-direct-transport";

    static {
        SettingValue.Companion companion = SettingValue.Companion;
        ARMED = companion.of(1);
        OFF_WHEN_FACTORY_UNKNOWN = companion.of(0);
    }

    private FreeformGate() {
    }

    public final SettingValue getARMED() {
        return ARMED;
    }

    public final SettingValue getOFF_WHEN_FACTORY_UNKNOWN() {
        return OFF_WHEN_FACTORY_UNKNOWN;
    }
}
