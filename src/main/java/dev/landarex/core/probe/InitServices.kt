package dev.landarex.core.probe

/**
 * The observed state of the car's MQTT server, cloud manager and cloud control services.
 */
data class InitServices(
    val mqttServer: InitService = InitService.UNKNOWN,
    val cloudManager: InitService = InitService.UNKNOWN,
    val cloudControl: InitService = InitService.UNKNOWN,
) {

    /** True only when all three services read RUNNING. */
    val allRunning: Boolean
        get() = mqttServer == InitService.RUNNING &&
            cloudManager == InitService.RUNNING &&
            cloudControl == InitService.RUNNING

    /** Compact, log-safe form — [WIDTH] characters, one per service. */
    fun encode(): String =
        buildString {
            // The order here is the format: decode reads mqttServer, cloudManager and cloudControl
            // back from indices 0, 1 and 2.
            append(mqttServer.code)
            append(cloudManager.code)
            append(cloudControl.code)
        }

    companion object {
        /** Width of [encode]'s output — used to reject corrupted log fields. */
        private const val WIDTH = 3

        /**
         * All three fields are at their default, InitService.UNKNOWN.
         */
        val UNKNOWN = InitServices()

        /**
         * Rebuild services from an [encode]d string. Input of the wrong length yields
         * [UNKNOWN] rather than inventing a state.
         */
        fun decode(s: String?): InitServices {
            // Both null and any length other than three characters give UNKNOWN. Each character is
            // then mapped on its own by InitService.ofCode.
            if (s == null || s.length != WIDTH) return UNKNOWN
            return InitServices(
                mqttServer = InitService.ofCode(s[0]),
                cloudManager = InitService.ofCode(s[1]),
                cloudControl = InitService.ofCode(s[2]),
            )
        }
    }
}
