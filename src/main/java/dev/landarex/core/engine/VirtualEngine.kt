package dev.landarex.core.engine

import kotlin.math.exp
import kotlin.math.max
import kotlin.math.pow

/**
 * Simulated gearbox and engine speed driven by the car's pedal, speed, power and selector
 * readings. In drive the gear follows wheel speed through fixed ratios (redline / top speed per
 * gear), with a pedal-dependent launch floor in first gear; otherwise the engine free-revs with
 * the pedal. Rpm and load are eased toward their targets with exponential time constants.
 */
class VirtualEngine(
    val idleRpm: Double,
    val redlineRpm: Double,
    /** Top speed (km/h) at redline per gear, lowest first; its length is the number of gears. */
    private val topSpeedsKmh: DoubleArray = DEFAULT_TOP_SPEEDS_KMH,
) {

    /** 1-based; 0 when not in drive. */
    var gear = 0; private set
    var rpm = idleRpm; private set

    val gears get() = topSpeedsKmh.size

    private var speed = 0.0
    private var pedal = 0.0
    /**
     * Example: idle 800 and redline 6500 give max(880, 1235) = 1235 rpm.
     */
    private val coastRpm = max(idleRpm * 1.1, redlineRpm * DOWNSHIFT_FRACTION)
    /**
     * Starts past MIN_SHIFT_GAP_S so the first shift is not held back.
     */
    private var sinceShift = 10.0
    private var cut = 0.0
    private var blip = 0.0
    private var load = 0.0

    init {
        // the ratios assume gears listed from the lowest
        require(topSpeedsKmh.isNotEmpty() && topSpeedsKmh.indices.drop(1).all {
            topSpeedsKmh[it] > topSpeedsKmh[it - 1]
        }) { "gears must be listed from the lowest, each faster than the last" }
    }

    /** Exponential approach to a target at a fixed time constant. Continuous at any dt. */
    private fun follow(dt: Double, tc: Double): Double = 1.0 - exp(-dt / tc)

    private fun ratio(gear: Int) = redlineRpm / topSpeedsKmh[gear - 1]

    private fun shift() {
        // The gap stops the gears from hunting back and forth on consecutive steps.
        if (sinceShift < MIN_SHIFT_GAP_S) return
        val here = speed * ratio(gear)
        // Runs from 0.4 of redline at no pedal to 0.93 at full pedal. Pedal 0.5 gives about 0.70,
        // or 4580 rpm at redline 6500.
        val up = (pedal.pow(0.8) * 0.53 + 0.4) * redlineRpm   // part throttle shifts early, floored
        // Zero in top gear, so the upshift test below fails.
        val above = if (gear >= gears) 0.0 else speed * ratio(gear + 1)
        // downshift line; raised when coasting
        val steep = if (pedal < COAST_PEDAL) max(coastRpm, redlineRpm * COAST_DOWN_FRACTION)
                    else coastRpm
        // an upshift needs clear room above the downshift line in the next gear
        if (gear < gears && here >= up && above > steep * UP_MARGIN) {
            gear++; cut = SHIFT_CUT_S; sinceShift = 0.0; shifted = Shift.UP
        } else if (gear > 1 && here < steep) {
            gear--; sinceShift = 0.0; shifted = Shift.DOWN
            // off-throttle downshift while moving: rev-match blip
            if (pedal < BLIP_BELOW_PEDAL && speed > MOVING_KMH) blip = BLIP_S
        } else if (gear > 1 && pedal > KICKDOWN_PEDAL && sinceShift > KICKDOWN_GAP_S) {
            // kickdown: only when the lower gear stays below KICKDOWN_ROOM of the redline
            if (speed * ratio(gear - 1) < redlineRpm * KICKDOWN_ROOM) {
                gear--; cut = KICKDOWN_CUT_S; sinceShift = 0.0; shifted = Shift.DOWN
            }
        }
    }

    /**
     * Reset at the start of each step, so it reports only a shift made during that step.
     */
    private var shifted = Shift.NONE

    fun step(dt: Double, input: CarInput): EngineState {
        // ease pedal and speed toward the latest readings
        val targetPedal = ((input.pedalPct ?: 0.0) / 100.0).coerceIn(0.0, 1.0)
        // follow() gives the fraction covered in dt. At dt equal to the time constant that is
        // about 63%, and two half steps match one full step.
        pedal += (targetPedal - pedal) * follow(dt, PEDAL_TC_S)
        // A missing speed keeps the current estimate. Negative readings count as stopped.
        val targetSpeed = (input.speedKmh ?: speed).coerceAtLeast(0.0)
        speed += (targetSpeed - speed) * follow(dt, SPEED_TC_S)
        sinceShift += dt
        cut = (cut - dt).coerceAtLeast(0.0)
        blip = (blip - dt).coerceAtLeast(0.0)
        shifted = Shift.NONE

        // with no selector reading, a moving car is treated as in drive
        val gear = when {
            // The result shadows the gear property. this.gear below is the simulated gear number.
            input.gear != Gear.UNKNOWN -> input.gear
            // At or below this speed an unknown selector stays unknown and free-revs.
            speed > MOVING_KMH -> Gear.D
            else -> input.gear
        }
        var target: Double
        var loadTarget: Double
        when (gear) {
            Gear.D -> {
                // Leaves sinceShift untouched, so shift() may act on the same step.
                if (this.gear == 0) this.gear = 1   // first gearing in is a selection, not a shift
                shift()
                val gearRpm = speed * ratio(this.gear)
                // off-the-line floor: rising with the pedal to 40 % of redline, first gear only
                val floor = idleRpm + (redlineRpm * LAUNCH_FRACTION - idleRpm) * pedal
                // Example: idle 800, redline 6500 and pedal 0.5 give a floor of 1700 rpm.
                target = if (this.gear == 1) max(gearRpm, floor) else gearRpm
                target = target.coerceIn(idleRpm, redlineRpm)
                val kw = input.powerKw
                // Load is the higher of the pedal and drive power over FULL_LOAD_KW. For example,
                // 40 kW gives 0.5.
                loadTarget = maxOf(pedal, if (kw != null && kw > 0)
                    (kw / FULL_LOAD_KW).coerceIn(0.0, 1.0) else 0.0)
                // Braking or negative power caps load at the pedal, dropping the power share.
                if ((input.brakePct ?: 0.0) > 0 || (kw != null && kw < 0)) {
                    loadTarget = minOf(loadTarget, pedal)  // coasting sounds like not throttling
                }
            }
            else -> {
                // Leaving drive clears the gear, so the next entry starts in first.
                this.gear = 0
                // Pedal 0 targets idle and full pedal targets 0.92 of redline. The 1.2 power
                // softens small pedal inputs.
                val freeRev = idleRpm + (redlineRpm * FREE_REV_FRACTION - idleRpm) * pedal.pow(1.2)
                target = freeRev
                loadTarget = pedal
            }
        }
        // Outside drive, revs rise faster than they fall.
        val tc = if (gear != Gear.D) {
            if (target > rpm) FREE_REV_UP_TC_S else FREE_REV_DOWN_TC_S
        } else if (target > rpm) GEAR_UP_TC_S else GEAR_DOWN_TC_S
        // rev-match blip: overshoot the target for the blip window (clamped to the redline)
        if (blip > 0) target = (target * BLIP_OVERSHOOT).coerceAtMost(redlineRpm)
        rpm += (target - rpm) * follow(dt, tc)

        // During a cut, load drops to 15% of its target.
        if (cut > 0) loadTarget *= SHIFT_CUT_LOAD
        if (blip > 0) loadTarget = maxOf(loadTarget, BLIP_LOAD)
        load += (loadTarget - load) * follow(dt, LOAD_TC_S)

        // Reverse comes from the selector. Cutting covers both the shift cut and the blip.
        return EngineState(
            rpm = rpm, gear = this.gear, load = load, mute = gear == Gear.R,
            shifting = cut > 0 || blip > 0,
            shift = shifted, pedal = pedal,
        )
    }

    companion object {
        // effort model ----------------------------------------------------------------------
        /** Free-rev target at full pedal, as a fraction of redline. */
        const val FREE_REV_FRACTION = 0.92
        /** Downshift line when coasting, as a fraction of redline. */
        const val COAST_DOWN_FRACTION = 0.33
        /** Pedal below this counts as coasting. */
        const val COAST_PEDAL = 0.08
        /** Downshift line, as a fraction of redline (at least 1.1 × idle). */
        const val DOWNSHIFT_FRACTION = 0.19

        // shift plumbing ----------------------------------------------------------------------
        /** Load cut after an upshift, in seconds. */
        const val SHIFT_CUT_S = 0.15
        const val SHIFT_CUT_LOAD = 0.15
        const val MIN_SHIFT_GAP_S = 0.5
        const val BLIP_S = 0.15
        const val BLIP_OVERSHOOT = 1.06
        const val BLIP_LOAD = 0.55
        const val BLIP_BELOW_PEDAL = 0.3
        const val KICKDOWN_PEDAL = 0.75
        const val KICKDOWN_ROOM = 0.82
        const val KICKDOWN_GAP_S = 0.8
        const val KICKDOWN_CUT_S = 0.1
        const val MOVING_KMH = 5.0
        const val FULL_LOAD_KW = 80.0

        // drivetrain shifts ---------------------------------------------------------------------
        /** The next gear must land this far above the downshift line before an upshift fires. */
        const val UP_MARGIN = 1.15
        /** Upshift point at full pedal, as a fraction of redline. */
        const val UP_HEAVY = 0.93
        /** Upshift point at no pedal, as a fraction of redline. */
        const val UP_LIGHT = 0.4
        /** Off the line (first gear only) the rpm floor climbs to this fraction of redline as the
         *  pedal deepens. */
        const val LAUNCH_FRACTION = 0.4
        /**
         * Six gears by default. The init check requires each to be faster than the last.
         */
        val DEFAULT_TOP_SPEEDS_KMH = doubleArrayOf(52.0, 88.0, 125.0, 160.0, 195.0, 230.0)

        const val PEDAL_TC_S = 0.04
        // effort settling -----------------------------------------------------------------------
        const val GEAR_UP_TC_S = 0.06
        const val GEAR_DOWN_TC_S = 0.08
        /** Free-rev time constants, used outside drive. */
        const val FREE_REV_UP_TC_S = 0.1
        const val FREE_REV_DOWN_TC_S = 0.45
        const val SPEED_TC_S = 0.12
        const val LOAD_TC_S = 0.05
    }
}
