package dev.landarex.core.engine

import java.util.Random
import kotlin.math.PI
import kotlin.math.exp
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * The pops layer. Each pop is a filtered-noise crack with an exponential envelope plus a
 * 60–110 Hz decaying thump, added into the output stream, with per-pop random variation.
 *
 * Triggers (only while the rpm is at least [MIN_RPM_FRACTION] of redline):
 *  - **burst** — throttle lifts from a held level (≥35 % → ≤8 % within ~0.4 s) → a 3–10 pop
 *    cluster with decaying amplitude. 40 % of bursts contain one loud bang. There is a
 *    debounce ([BURST_COOLDOWN_S]) so one event is one cluster.
 *  - **upshift backfire** — an upshift at ≥70 % pedal with 35 % chance: 1–2 pops.
 *
 * Amplitudes scale with how far the rpm is above the trigger floor. Gate/mute/level policy
 * lives in [EngineSynth].
 */
class Pops(
    /** Synth output rate — pops are synthesized natively here. */
    private val outRate: Int,
    seed: Long = 7,
) {
    /** Deterministic by seed. */
    private val random = Random(seed)

    /**
     * startIn counts down in output frames until the pop starts. begin is the frame within the
     * current hop where it starts sounding.
     */
    class Pop(
        var startIn: Int,
        val amp: Double,
        val tau: Double,
        val thumpAmp: Double,
        val thumpHz: Double,
        val thumpTau: Double,
        val lowpass: Double,
    ) {
        var age = 0
        var noiseLow = 0.0
        var noiseLower = 0.0
        var begin = 0
    }

    private val waiting = mutableListOf<Pop>()
    private val sounding = mutableListOf<Pop>()

    private var cooldown = 0.0
    private var heldPedal = 0.0
    private var heldAge = 0.0

    /** Pops scheduled over the synth's life. */
    var scheduled = 0
        private set

    /** Schedule a cluster of pops decaying in amplitude. */
    private fun burst(load: Double) {
        // For example, at load 0.5 this gives 6 + {−1, 0, 1}, so 5–7 pops. At load 1 it gives
        // 8–10.
        val n = (6 * load + 3 + random.nextInt(3) - 1).roundToInt().coerceIn(3, 10)
        val bang = random.nextDouble() < BANG_CHANCE
        val bangAt = if (bang) random.nextInt(n) else -1
        // The gap multipliers average 1.0, so a cluster spans about 0.35 s at load 0 and about
        // 1.15 s at load 1. It starts 40–120 ms after the trigger.
        val gaps = 0.35 + 0.8 * load
        var at = 0.04 + random.nextDouble() * 0.08
        for (i in 0 until n) {
            // Amplitude falls from 1 for the first pop to just above 0.5 for the last.
            val decay = 1.0 - 0.5 * i / n
            val jitter = 0.45 + random.nextDouble() * 0.55
            schedule(at, jitter * (0.5 + 0.5 * load) * decay, bang = i == bangAt)
            at += gaps / n * (0.4 + random.nextDouble() * 1.2)
        }
    }

    private fun schedule(offsetS: Double, amp: Double, bang: Boolean) {
        val cutoffHz = if (bang) 1400 + random.nextDouble() * 800 else 1800 + random.nextDouble() * 1800
        val peak = (if (bang) 1.0 else 0.8) * amp
        waiting += Pop(
            startIn = (offsetS * outRate).roundToInt(),
            amp = peak,
            // Decay times: bangs ring longer than ordinary pops.
            tau = if (bang) 0.025 + random.nextDouble() * 0.020 else 0.006 + random.nextDouble() * 0.012,
            thumpAmp = (if (bang) 0.75 else 0.35) * amp,
            thumpHz = 60 + random.nextDouble() * 50,
            thumpTau = if (bang) 0.04 + random.nextDouble() * 0.020 else 0.02 + random.nextDouble() * 0.015,
            // One-pole lowpass coefficient for the crack noise at cutoffHz.
            lowpass = 1.0 - exp(-2 * Math.PI * cutoffHz / outRate),
        )
        scheduled++
    }

    /**
     * Advance the triggers for one hop. [popsOn] is the pops gate from [EngineSynth]; while it
     * is off, pops not yet started are dropped. The held pedal level follows the pedal up
     * at once and down after [LIFT_WINDOW_S], so a lift is measured against a recent level.
     */
    fun listen(state: EngineState, redline: Double, dtS: Double, popsOn: Boolean) {
        cooldown = (cooldown - dtS).coerceAtLeast(0.0)
        // A higher pedal is taken at once. A lower one only replaces the held level after it has
        // been lower for more than LIFT_WINDOW_S.
        if (state.pedal >= heldPedal) {
            heldPedal = state.pedal
            heldAge = 0.0
        } else if ((heldAge + dtS).also { heldAge = it } > LIFT_WINDOW_S) {
            heldPedal = state.pedal
            heldAge = 0.0
        }
        if (!popsOn) {
            waiting.clear() // gate shut: un-started pops never sound (sounding ones play out)
            return
        }
        val rpmGate = (state.rpm / redline).coerceIn(0.0, 1.0) >= 0.45
        if (!rpmGate) return
        // This load comes from rpm, not engine load. For example, rpm at 0.725 of redline gives
        // (0.725 − 0.45) / 0.55 = 0.5.
        val load = ((state.rpm / redline) - 0.45).div(0.55).coerceIn(0.0, 1.0)
        when {
            // A burst wins over an upshift backfire in the same hop.
            cooldown == 0.0 && heldPedal >= LIFT_FROM && state.pedal <= LIFT_TO -> {
                burst(load)
                // Dropping the held level means another burst needs the pedal back at 0.35 or
                // more.
                heldPedal = state.pedal // follow from the new lower level, not a re-trigger
                cooldown = BURST_COOLDOWN_S
            }
            state.shift == Shift.UP && state.pedal >= UPSHIFT_PEDAL && random.nextDouble() < UPSHIFT_CHANCE -> {
                val n = 1 + random.nextInt(2)
                repeat(n) { k ->
                    schedule(random.nextDouble() * 0.03 + (k * 0.06 + 0.02), 0.7 + 0.3 * load, k == 0)
                }
            }
        }
    }

    /** Render the hop's share of the scheduled pops into [out] and advance them. */
    fun render(out: FloatArray, frames: Int, gain: Float) {
        val it = waiting.iterator()
        while (it.hasNext()) {
            val pop = it.next()
            // A pop whose start falls in this hop moves to sounding at that frame. A negative
            // start is clamped to frame 0.
            if (pop.startIn < frames) {
                pop.begin = pop.startIn.coerceAtLeast(0)
                sounding += pop
                it.remove()
            } else {
                pop.startIn -= frames
            }
        }
        if (sounding.isEmpty()) return
        val finished = mutableListOf<Pop>()
        for (pop in sounding) {
            // begin is only nonzero in a pop's first hop. After that the pop renders whole hops.
            for (i in pop.begin until frames) {
                val t = pop.age / outRate.toDouble()
                // The attack ramps over about 14 frames at 48000 Hz, which softens the onset
                // click.
                val attack = (t / ATTACK_S).coerceAtMost(1.0)
                // Lowpassed noise through the exponential envelope.
                val noise = random.nextDouble() * 2 - 1
                pop.noiseLow += pop.lowpass * (noise - pop.noiseLow)
                // Second, slower one-pole stage subtracted below: a bandpass that strips the
                // lowest band from the crack.
                pop.noiseLower += LOWER * (pop.noiseLow - pop.noiseLower)
                val body = (pop.noiseLow - pop.noiseLower) * pop.amp * exp(-t / pop.tau)
                // The decaying sine under the crack.
                val thump = sin(2 * PI * pop.thumpHz * t) * pop.thumpAmp * exp(-t / pop.thumpTau)
                out[i] += (gain * attack * (body + thump)).toFloat()
                pop.age += 1
            }
            pop.begin = 0
            // Anything older than MAX_LENGTH_S is dropped.
            if (pop.age > outRate * MAX_LENGTH_S) finished += pop
        }
        // Removal waits until after the loop, because removing from sounding while iterating it
        // would throw.
        sounding.removeAll(finished.toSet())
    }

    companion object {
        const val ATTACK_S = 0.0003
        /** Coefficient of the second, slower one-pole noise stage. */
        private const val LOWER = 0.02
        /** Maximum pop length the renderer keeps; nothing outlives it. */
        const val MAX_LENGTH_S = 0.3
        const val LIFT_WINDOW_S = 0.4
        const val LIFT_FROM = 0.35
        const val LIFT_TO = 0.08
        const val BURST_COOLDOWN_S = 1.5
        const val BANG_CHANCE = 0.4
        const val UPSHIFT_PEDAL = 0.7
        const val UPSHIFT_CHANCE = 0.35
        const val MIN_RPM_FRACTION = 0.45
    }
}
