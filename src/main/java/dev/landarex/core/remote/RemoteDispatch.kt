package dev.landarex.core.remote

/**
 * Maps a [RemoteCommand] to a [RemotePlan]: the ordered (topic, value) writes that run its action,
 * or a refusal when the type is unknown or unsupported or its params are missing or out of range.
 *
 * It does NOT run anything; the caller executes the plan and reports the result.
 */
object RemoteDispatch {
    /**
     * TEMP and LEVEL bounds are inclusive: 16 and 32 pass, 15 and 33 are refused.
     */
    const val TEMP_MIN = 16

    const val TEMP_MAX = 32

    const val LEVEL_MIN = 0

    const val LEVEL_MAX = 5

    // Values written to the vehicle topics.
    private const val DOORS_LOCK = 2
    private const val SUNROOF_CLOSE = 2
    private const val CLIMATE_OFF = 0
    private const val CLIMATE_ON = 1
    private const val SEAT_SWITCH_ON = 1
    private const val SEAT_SWITCH_OFF = 2

    // Seat heat is an ordered plan: the switch first, then the level when one is given; level 0 switches the heat off.
    private fun planSeatHeat(cmd: RemoteCommand): RemotePlan {
        val level = cmd.intParam("level")
        // An out-of-range level such as 6 or -1 refuses the whole command before any write is
        // planned.
        if (level != null && level !in LEVEL_MIN .. LEVEL_MAX) return RemotePlan.Refused(RemoteResult.BAD_PARAMS)

        val writes =
            buildList {
                // No level gives only switch-on. Level 3 gives switch-on, then level 3. Level 0
                // gives switch-off with no level write.
                if (level == null || level != 0) {
                    add(RemoteWrite("seat.driver.heat.switch", SEAT_SWITCH_ON))
                    if (level != null) add(RemoteWrite("seat.driver.heat.level", level))
                } else {
                    add(RemoteWrite("seat.driver.heat.switch", SEAT_SWITCH_OFF))
                }
            }
        return RemotePlan.Writes(writes, true)
    }

    // Power on, then the setpoint when a tempC param is given; an out-of-range tempC refuses the whole command.
    private fun planClimateOn(cmd: RemoteCommand): RemotePlan {
        val writes = mutableListOf(RemoteWrite("climate.power", CLIMATE_ON))
        cmd.intParam("tempC")?.let { t ->
            if (t !in TEMP_MIN .. TEMP_MAX) return RemotePlan.Refused(RemoteResult.BAD_PARAMS)
            writes.add(RemoteWrite("climate.setpoint", t))
        }
        return RemotePlan.Writes(writes)
    }

    fun plan(command: RemoteCommand): RemotePlan {
        val type = command.commandType ?: return RemotePlan.Refused(RemoteResult.UNKNOWN_TYPE)
        // The when is exhaustive over the enum, so each new entry needs a branch here.
        return when (type) {
            RemoteCommandType.CLIMATE_ON -> planClimateOn(command)

            RemoteCommandType.CLIMATE_OFF -> RemotePlan.Writes(listOf(RemoteWrite("climate.power", CLIMATE_OFF)))

            // A missing or out-of-range tempC is refused, not clamped.
            RemoteCommandType.CLIMATE_SET_TEMP -> {
                val t = command.intParam("tempC") ?: return RemotePlan.Refused(RemoteResult.BAD_PARAMS)
                if (t !in TEMP_MIN .. TEMP_MAX) return RemotePlan.Refused(RemoteResult.BAD_PARAMS)
                RemotePlan.Writes(listOf(RemoteWrite("climate.setpoint", t)))
            }

            RemoteCommandType.LOCK -> RemotePlan.Writes(listOf(RemoteWrite("doors.lock", DOORS_LOCK)))

            RemoteCommandType.SUNROOF_CLOSE -> RemotePlan.Writes(listOf(RemoteWrite("sunroof.command", SUNROOF_CLOSE)))

            RemoteCommandType.WINDOWS_CLOSE -> RemotePlan.CloseWindows

            RemoteCommandType.BATTERY_READ -> RemotePlan.BatteryRead

            RemoteCommandType.SEAT_HEAT -> planSeatHeat(command)

            // WHEEL_HEAT is a known type, so it gets NOT_SUPPORTED rather than UNKNOWN_TYPE.
            RemoteCommandType.WHEEL_HEAT -> RemotePlan.Refused(RemoteResult.NOT_SUPPORTED)
        }
    }
}
