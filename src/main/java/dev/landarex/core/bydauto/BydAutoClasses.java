/*
 * Fully qualified names of vehicle platform classes and interfaces under android.hardware, kept as
 * strings. A method name and a descriptor-style package prefix sit alongside them.
 */
package dev.landarex.core.bydauto;

public final class BydAutoClasses {
    public static final String CONSTANTS = "android.hardware.bydauto.BYDAutoConstants";
    public static final String DEVICE_FEATURES_MAP = "android.hardware.bydauto.BYDAutoDeviceFeaturesMap";
    public static final BydAutoClasses INSTANCE = new BydAutoClasses();
    public static final String EVENT_INTERFACE = "android.hardware.IBYDAutoEvent";
    public static final String EVENT_VALUE = "android.hardware.bydauto.BYDAutoEventValue";
    public static final String FEATURE_IDS = "android.hardware.bydauto.BYDAutoFeatureIds";
    /**
     * A method name, not a class name like its neighbours.
     */
    public static final String GET_FEATURE_IDS_FROM_DEVICE = "getFeatureIdsFromDevice";
    /**
     * Slash-separated with a leading L, as in JNI type descriptors, unlike the dotted
     * PACKAGE_PREFIX.
     */
    public static final String JNI_PACKAGE_PREFIX = "Landroid/hardware/";
    public static final String LISTENER_INTERFACE = "android.hardware.IBYDAutoListener";
    public static final String PACKAGE_PREFIX = "android.hardware.bydauto";

    private BydAutoClasses() {
    }
}
