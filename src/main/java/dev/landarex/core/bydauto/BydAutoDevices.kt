/*
 * Holds fixed, read-only lookup tables for BYD auto device IDs and derives class names from them,
 * with no mutable state. Callers can resolve a friendly name to an ID through KNOWN_DEVICE_IDS,
 * then pass that ID to isSubscribable or listenerClassFor. Both functions read only DEVICE_CLASS,
 * so a known ID that lacks a class entry gets false or null from them. No calls need to happen in
 * any order, because all tables are built when the object is first accessed.
 */
package dev.landarex.core.bydauto

/**
 * BYD auto device lookup tables.
 *
 * - [DEVICE_CLASS] maps device ID → fully-qualified BYD device class name.
 * - [KNOWN_DEVICE_IDS] maps friendly UPPER_SNAKE_CASE ID names to numeric IDs.
 * - [WITHOUT_DEVICE_CLASS] lists the known IDs (VIDEO and PROPERTY) that have
 *   no entry in [DEVICE_CLASS].
 *
 * Listener class naming derived from a device class:
 *   `android.hardware.bydauto.x.BYDAutoXDevice`
 *   → listener: `android.hardware.bydauto.x.AbsBYDAutoXListener`
 */
object BydAutoDevices {

    /** Device ID → device class name. */
    val DEVICE_CLASS: Map<Int, String> = mapOf(
        1000 to "$PKG.ac.BYDAutoAcDevice",
        1001 to "$PKG.bodywork.BYDAutoBodyworkDevice",
        1002 to "$PKG.audio.BYDAutoAudioDevice",
        1004 to "$PKG.light.BYDAutoLightDevice",
        1005 to "$PKG.power.BYDAutoPowerDevice",
        1006 to "$PKG.energy.BYDAutoEnergyDevice",
        1007 to "$PKG.instrument.BYDAutoInstrumentDevice",
        1008 to "$PKG.pm2p5.BYDAutoPM2p5Device",
        1009 to "$PKG.charging.BYDAutoChargingDevice",
        1010 to "$PKG.security.BYDAutoSecurityDevice",
        1011 to "$PKG.gearbox.BYDAutoGearboxDevice",
        1012 to "$PKG.engine.BYDAutoEngineDevice",
        1013 to "$PKG.speed.BYDAutoSpeedDevice",
        1014 to "$PKG.statistic.BYDAutoStatisticDevice",
        1015 to "$PKG.collision.BYDAutoCollisionDevice",
        1016 to "$PKG.tyre.BYDAutoTyreDevice",
        1017 to "$PKG.location.BYDAutoLocationDevice",
        1019 to "$PKG.auxiliary.BYDAutoAuxDevice",
        1020 to "$PKG.motor.BYDAutoMotorDevice",
        1021 to "$PKG.radio.BYDAutoRadioDevice",
        1022 to "$PKG.test.BYDAutoTestDevice",
        1023 to "$PKG.setting.BYDAutoSettingDevice",
        1024 to "$PKG.time.BYDAutoTimeDevice",
        1025 to "$PKG.radar.BYDAutoRadarDevice",
        1026 to "$PKG.reminder.BYDAutoReminderDevice",
        1027 to "$PKG.version.BYDAutoVersionDevice",
        1028 to "$PKG.funcnotice.BYDAutoFuncNoticeDevice",
        1029 to "$PKG.phone.BYDAutoPhoneDevice",
        1030 to "$PKG.cputemprature.BYDAutoCpuTempratureDevice",
        1031 to "$PKG.panorama.BYDAutoPanoramaDevice",
        1032 to "$PKG.ota.BYDAutoOtaDevice",
        1033 to "$PKG.mqtt.BYDAutoMqttDevice",
        1034 to "$PKG.yun.BYDAutoYunDevice",
        1036 to "$PKG.qcfs.BYDAutoQcfsDevice",
        1037 to "$PKG.signal.BYDAutoSignalDevice",
        1038 to "$PKG.adas.BYDAutoADASDevice",
        1039 to "$PKG.gb.BYDAutoGBDevice",
        1040 to "$PKG.rescue.BYDAutoRescueDevice",
        1041 to "$PKG.doorlock.BYDAutoDoorLockDevice",
        1042 to "$PKG.safetybelt.BYDAutoSafetyBeltDevice",
        1043 to "$PKG.sensor.BYDAutoSensorDevice",
        1045 to "$PKG.dtc.BYDAutoDtcDevice",
        1046 to "$PKG.wiper.BYDAutoWiperDevice",
        1047 to "$PKG.doormirror.BYDAutoRearViewMirrorDevice",
        1048 to "$PKG.vehicledata.BYDAutoVehicleDataDevice",
        1049 to "$PKG.special.BYDAutoSpecialDevice",
        1061 to "$PKG.bigdata.BYDAutoBigDataDevice",
        1062 to "$PKG.rse.BYDAutoRSEDevice",
    )

    /** Friendly name → numeric ID. */
    val KNOWN_DEVICE_IDS: Map<String, Int> = mapOf(
        "AC" to 1000,
        "ADAS" to 1038,
        "AUDIO" to 1002,
        "AUX" to 1019,
        "BIG_DATA" to 1061,
        "BODYWORK" to 1001,
        "CHARGING" to 1009,
        "COLLISION" to 1015,
        "CPUTEMPRATURE" to 1030,
        "DOOR_LOCK" to 1041,
        "DTC" to 1045,
        "ENERGY" to 1006,
        "ENGINE" to 1012,
        "FUNCNOTICE" to 1028,
        "GB" to 1039,
        "GEARBOX" to 1011,
        "INSTRUMENT" to 1007,
        "LIGHT" to 1004,
        "LOCATION" to 1017,
        "MOTOR" to 1020,
        "MQTT" to 1033,
        "OTA" to 1032,
        "PANORAMA" to 1031,
        "PHONE" to 1029,
        "PM2P5" to 1008,
        "POWER" to 1005,
        "PROPERTY" to 1035,
        "QCFS" to 1036,
        "RADAR" to 1025,
        "RADIO" to 1021,
        "REAR_VIEW_MIRROR" to 1047,
        "REMINDER" to 1026,
        "RESCUE" to 1040,
        "RSE" to 1062,
        "SAFETY_BELT" to 1042,
        "SECURITY" to 1010,
        "SENSOR" to 1043,
        "SETTING" to 1023,
        "SIGNAL" to 1037,
        "SPECIAL" to 1049,
        "SPEED" to 1013,
        "STATISTIC" to 1014,
        "TEST" to 1022,
        "TIME" to 1024,
        "TYRE" to 1016,
        "VEHICLE_DATA" to 1048,
        "VERSION" to 1027,
        "VIDEO" to 1018,
        "WIPER" to 1046,
        "YUN" to 1034,
    )

    /** Known device IDs that have no entry in [DEVICE_CLASS]. */
    val WITHOUT_DEVICE_CLASS: Set<Int> = setOf(1018, 1035) // VIDEO, PROPERTY

    /**
     * Membership is checked against the DEVICE_CLASS keys, not KNOWN_DEVICE_IDS. For example, 1018
     * and 1035 have friendly names but give false, and any ID missing from both maps also gives
     * false.
     */
    fun isSubscribable(deviceId: Int): Boolean = deviceId in DEVICE_CLASS

    /**
     * Listener class name derived from the device class,
     * e.g. 1000 → "android.hardware.bydauto.ac.AbsBYDAutoAcListener".
     */
    fun listenerClassFor(deviceId: Int): String? {
        // A missing ID returns null here, so callers get null rather than an exception. The rest
        // is pure string work on the stored name, traced for 1047: the package part
        // "android.hardware.bydauto.doormirror" is kept, and the simple name
        // "BYDAutoRearViewMirrorDevice" loses its prefix and suffix to leave "RearViewMirror".
        // That gives "android.hardware.bydauto.doormirror.AbsBYDAutoRearViewMirrorListener", so
        // the listener name follows the class stem, not the package segment. If a stored name ever
        // lacked the prefix or suffix, removePrefix and removeSuffix would leave it unchanged
        // instead of failing.
        val c = DEVICE_CLASS[deviceId] ?: return null
        // BYDAutoAcDevice → AbsBYDAutoAcListener
        return c.substringBeforeLast('.', c).let { pkg ->
            "$pkg.AbsBYDAuto" + c.substringAfterLast('.', c).removePrefix("BYDAuto").removeSuffix("Device") + "Listener"
        }
    }

    /**
     * Because this is a const val, it is a compile-time constant inlined into the string
     * templates. That lets the maps above use it even though it is declared after them, with no
     * risk of reading an uninitialised value.
     */
    private const val PKG = "android.hardware.bydauto"
}
