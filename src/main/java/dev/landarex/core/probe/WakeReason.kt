/*
 * Classifies why a heartbeat sample was taken from its alarm delivery and boot flags.
 */
package dev.landarex.core.probe

/**
 * Why THIS sample was taken.
 */
enum class WakeReason {
    INTERVAL,
    ALARM_FIRED,
    ALARM_OVERDUE,
    BOOT_RESUME;

    companion object {
        /**
         * Alarm delivery wins over bootResumed, so a boot-resumed sample whose alarm fired is
         * ALARM_FIRED.
         */
        fun of(sample: HeartbeatSample): WakeReason = when {
            sample.alarmDelivery == AlarmDelivery.FIRED -> ALARM_FIRED
            sample.alarmDelivery == AlarmDelivery.NOTICED_OVERDUE -> ALARM_OVERDUE
            sample.bootResumed -> BOOT_RESUME
            else -> INTERVAL
        }
    }
}
