/*
 * Turns a raw numeric parameter reading into plain words, looked up by the parameter's name. The
 * map OF holds the encoding for each known name. Several names share one private encoding built at
 * the top of the file. words() finds the encoding and branches on its kind. Codes and Level fall
 * back to a not-known phrase when the value has no words, while Flag and Rule always give one of
 * their two words. A name missing from OF yields null rather than a phrase.
 */
package dev.landarex.core.text

/** Seat heating and ventilation levels. */
private val SEAT_LEVEL = ParamEncoding.Level(
    named = mapOf(2 to Wording.LEVEL_LOW, 3 to Wording.STATE_LEVEL_MEDIUM, 4 to Wording.LEVEL_HIGH),
    span = 1..4,
)

/** Shared by the seat heating and the seat ventilation status. */
private val SEAT_STATUS = ParamEncoding.Codes(
    mapOf(
        1 to Wording.STATE_OFF,
        2 to Wording.STATE_OFF,
        3 to Wording.STATE_SEAT_ON,
        4 to Wording.STATE_SEAT_ON,
        5 to Wording.STATE_SEAT_HI_ON,
    )
)

/**
 * Shared by the four doors and the hood, with 1 as closed and 2 as open. tailgatePosition and
 * frontTrunkPosition use 1 for open, so they have their own tables instead of this one.
 */
private val DOOR = ParamEncoding.Codes(mapOf(1 to Wording.STATE_CLOSED, 2 to Wording.STATE_OPEN))

/**
 * Shared by the driver and passenger belts; any code other than 1 or 2 reads as not known.
 */
private val BELT = ParamEncoding.Codes(mapOf(1 to Wording.STATE_BELT_BUCKLED, 2 to Wording.STATE_BELT_UNBUCKLED))

/**
 * Only 63 has words, so in words() every other value, 0 included, falls to the not-known phrase
 * rather than an empty-seat phrase.
 */
private val SEAT_OCCUPANCY = ParamEncoding.Codes(mapOf(63 to Wording.STATE_SEAT_OCCUPIED))

/**
 * What a parameter's value means in plain words, matched by the parameter's name. A parameter the
 * table does not name has no words at all.
 */
object ParamStates {

    // Lookup is by the exact, case-sensitive name. The kind chosen decides what an unlisted value
    // produces. With Flag, any value other than onValue gives STATE_NOT_ON, so chargerConnectState
    // with 0 or 7 reads as not on. With Codes, an unlisted value gives STATE_NOT_KNOWN, so acPower
    // with 2 reads as not known. With Rule, every value other than the one named takes the
    // otherwise word, so keyFobBattery with 3 reads as low.
    val OF: Map<String, ParamEncoding> = mapOf(
        "gear" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_GEAR_PARK, 2 to Wording.STATE_GEAR_REVERSE,
                3 to Wording.STATE_GEAR_NEUTRAL, 4 to Wording.STATE_GEAR_DRIVE,
            )
        ),
        "powerState" to ParamEncoding.Codes(
            mapOf(0 to Wording.STATE_OFF, 1 to Wording.STATE_ON, 2 to Wording.STATE_DRIVING)
        ),
        "driveMode" to ParamEncoding.Codes(
            mapOf(
                0 to Wording.STATE_MODE_CHANGING, 1 to Wording.STATE_MODE_ECO,
                2 to Wording.STATE_MODE_SPORT, 3 to Wording.STATE_MODE_NORMAL,
                4 to Wording.STATE_MODE_OFF_ROAD,
            )
        ),
        "workMode" to ParamEncoding.Codes(
            mapOf(
                0 to Wording.STATE_WORK_STOPPED, 1 to Wording.STATE_WORK_ELECTRIC,
                2 to Wording.STATE_WORK_ELECTRIC_FORCED, 3 to Wording.STATE_WORK_HYBRID,
            )
        ),

        // --- Charging ------------------------------------------------------
        "gunState" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_PLUG_NONE, 2 to Wording.STATE_PLUG_AC,
                3 to Wording.STATE_PLUG_DC, 4 to Wording.STATE_PLUG_AC_AND_DC,
                5 to Wording.STATE_PLUG_VEHICLE_TO_LOAD,
            )
        ),
        "chargingType" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_CHARGE_TYPE_STANDARD, 2 to Wording.STATE_PLUG_AC,
                3 to Wording.STATE_CHARGE_TYPE_V2G, 4 to Wording.STATE_CHARGE_TYPE_GB_DC,
                5 to Wording.STATE_CHARGE_TYPE_GB_NON_DC,
            )
        ),
        "bmsChargingState" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_CHARGING, 2 to Wording.STATE_CHARGE_FINISHED,
                13 to Wording.STATE_CHARGE_PAUSED,
            )
        ),
        "batteryChemistry" to ParamEncoding.Codes(
            mapOf(0 to Wording.STATE_CHEMISTRY_LEAD_ACID, 1 to Wording.STATE_CHEMISTRY_LFP)
        ),
        "chargerConnectState" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_PLUGGED_IN),
        "clusterChargeIndicator" to ParamEncoding.Codes(
            mapOf(1 to Wording.STATE_PLUGGED_IN, 2 to Wording.STATE_NOT_PLUGGED_IN)
        ),

        // --- Climate -------------------------------------------------------
        "acPower" to ParamEncoding.Codes(mapOf(0 to Wording.STATE_OFF, 1 to Wording.STATE_ON)),
        "acCtrlMode" to ParamEncoding.Codes(mapOf(0 to Wording.STATE_AUTO, 1 to Wording.STATE_MANUAL)),
        "fanLevel" to ParamEncoding.Level(span = 1..7),
        "recirculation" to ParamEncoding.Codes(
            mapOf(0 to Wording.STATE_FRESH_AIR, 1 to Wording.STATE_RECIRCULATING)
        ),
        "blowDirection" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_BLOW_FACE, 2 to Wording.STATE_BLOW_FACE_AND_FEET,
                3 to Wording.STATE_BLOW_FEET, 4 to Wording.STATE_BLOW_FEET_AND_SCREEN,
                5 to Wording.STATE_BLOW_SCREEN,
            )
        ),
        "frontDefrost" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),

        "driverSeatHeatLevel" to SEAT_LEVEL,
        "driverSeatVentLevel" to SEAT_LEVEL,
        "passengerSeatHeatLevel" to SEAT_LEVEL,
        "passengerSeatVentLevel" to SEAT_LEVEL,
        "driverSeatHeatStatus" to SEAT_STATUS,
        "driverSeatVentStatus" to SEAT_STATUS,

        // --- Body ----------------------------------------------------------
        "doorFrontLeft" to DOOR,
        "doorFrontRight" to DOOR,
        "doorRearLeft" to DOOR,
        "doorRearRight" to DOOR,
        "hood" to DOOR,
        "sunroofPanoramaOnline" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),
        "sunroofInitState" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),
        "sunroofWindoblindInitState" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),
        "tailgatePosition" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_OPEN,
                2 to Wording.STATE_CLOSED,
            )
        ),
        "frontTrunkPosition" to ParamEncoding.Codes(
            mapOf(1 to Wording.STATE_OPEN, 2 to Wording.STATE_CLOSED, 3 to Wording.STATE_MOVING)
        ),
        "doorLockState" to ParamEncoding.Codes(mapOf(1 to Wording.STATE_UNLOCKED, 2 to Wording.STATE_LOCKED)),

        "mirrorState" to ParamEncoding.Codes(mapOf(1 to Wording.STATE_CLOSED, 2 to Wording.STATE_OPEN)),

        // --- Lights --------------------------------------------------------
        "lowBeam" to ParamEncoding.Codes(mapOf(0 to Wording.STATE_OFF, 1 to Wording.STATE_ON)),
        "highBeam" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),
        "sideLights" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),
        "drl" to ParamEncoding.Codes(mapOf(1 to Wording.STATE_ON, 2 to Wording.STATE_OFF)),
        "turnSignalMask" to ParamEncoding.Codes(
            mapOf(
                1 to Wording.STATE_OFF, 2 to Wording.STATE_TURN_LEFT,
                4 to Wording.STATE_TURN_RIGHT, 6 to Wording.STATE_TURN_HAZARD,
            )
        ),
        "ambientLightLevel" to ParamEncoding.Level(span = 1..5),

        "wiperRelay" to ParamEncoding.Rule(
            value = 0, word = Wording.STATE_WIPER_IDLE, otherwise = Wording.STATE_WIPER_WIPING,
        ),
        "rainSensingEnabled" to ParamEncoding.Flag(onValue = 1, on = Wording.STATE_ON),

        "keyFobBattery" to ParamEncoding.Rule(
            value = 0, word = Wording.STATE_BATTERY_OK, otherwise = Wording.STATE_BATTERY_LOW,
        ),

        "driverBelt" to BELT,
        "passengerBelt" to BELT,

        "seatOccupancyFrontLeft" to SEAT_OCCUPANCY,
        "seatOccupancyFrontRight" to SEAT_OCCUPANCY,
        "seatOccupancyRearLeft" to SEAT_OCCUPANCY,
        "seatOccupancyRearMiddle" to SEAT_OCCUPANCY,
        "seatOccupancyRearRight" to SEAT_OCCUPANCY,
    )

    // Shared fallback for Codes and Level when the value has no words; it is never used for a name
    // absent from OF, which yields null instead.
    private fun notKnown() = say(Wording.STATE_NOT_KNOWN)

    /** The plain words for [value] of the parameter [name], or null when the parameter has none. */
    fun words(name: String, value: Double): Say? = when (val p = OF[name] ?: return null) {
        is ParamEncoding.Codes -> p.words[value.toInt()]?.let { say(it) } ?: notKnown()
        is ParamEncoding.Flag ->
            if (value.toInt() == p.onValue) say(p.on) else say(Wording.STATE_NOT_ON)
        is ParamEncoding.Rule ->
            if (value.toInt() == p.value) say(p.word) else say(p.otherwise)
        is ParamEncoding.Level -> {
            // toInt() truncates toward zero, so 2.9 becomes 2 and -0.5 becomes 0. NaN becomes 0,
            // and values beyond the Int range clamp to its ends, so a fractional or odd reading is
            // matched as a whole code in every branch.
            val code = value.toInt()
            // A named code wins over the span; otherwise a code inside the span is phrased as one
            // step of the span's last value. With SEAT_LEVEL, 3 gives STATE_LEVEL_MEDIUM, and 1 is
            // unnamed but within 1..4, so it gives STATE_LEVEL_OF with the amounts 1 and 4. 0 and
            // 5 lie outside the span and give not known. fanLevel supplies no named map, so a
            // reading of 7 gives STATE_LEVEL_OF with 7 and 7.
            p.named[code]?.let { say(it) }
                ?: if (code in p.span) say(
                    Wording.STATE_LEVEL_OF,
                    Say.Amount(code.toDouble(), Measure.PLAIN),
                    Say.Amount(p.span.last.toDouble(), Measure.PLAIN),
                )
                else notKnown()
        }
    }
}
