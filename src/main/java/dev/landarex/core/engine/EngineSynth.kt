package dev.landarex.core.engine

import kotlin.math.exp
import kotlin.math.tanh

/**
 * The engine synth: the [VirtualEngine] model driving the two [SweepVoice]s (pull + coast)
 * under the coast gate, mute crossfade, and the pops layer. Hop-based and deterministic.
 *
 * Processing per [HOP]-sample hop:
 *  1. step the [engine] model;
 *  2. weigh the pull layer against the coast layer: the coast layer comes in as rpm clears
 *     the off layer's floor and as load drops, the pull layer follows load;
 *  3. overall loudness = user [level] × mute crossfade × idle duck;
 *  4. the pops layer renders additively, then everything saturates through tanh so the
 *     sum stays inside ±1.
 *
 * [dt] is uniform (hop period), so a render is a pure function of its inputs.
 */
class EngineSynth(
    private val pack: EnginePack,
    /** Synth output rate; both voices resample from the pack's rate to this. */
    val outRate: Int,
) {
    /** The model for inspection. */
    val engine = VirtualEngine(pack.idleRpm, pack.redlineRpm, pack.gearTopSpeedsKmh)
    /**
     * The step is the pack's rate over the output rate. For example, a 48000 Hz pack played at
     * 44100 Hz advances about 1.088 source samples per output frame. Each voice has its own fixed
     * seed, so renders repeat exactly.
     */
    private val pull = SweepVoice(pack.on, pack.sampleRate.toDouble() / outRate, seed = 1)
    private val coast = SweepVoice(pack.off, pack.sampleRate.toDouble() / outRate, seed = 2)
    private val pops = Pops(outRate, seed = 7)
    /**
     * Every hop lasts the same time. For example, 1024 frames at 48000 Hz is about 0.0213 s per
     * engine step.
     */
    private val dt = HOP.toDouble() / outRate

    /** User master volume. */
    @Volatile
    var level: Float = 0.8f

    /** Engine-only mute. */
    @Volatile
    var muted = false

    /** Pops toggle; pops only sound while unmuted and the mute fade is nearly open. */
    @Volatile
    var popsEnabled = false

    /** Audible-or-not fade 0…1 — muting crossfades in [MUTE_TC_S] rather than hard-cutting. */
    private var muteGain = 1.0

    private fun smoothstep(edge0: Double, edge1: Double, x: Double): Double {
        val t = ((x - edge0) / (edge1 - edge0)).coerceIn(0.0, 1.0)
        // The result rises from 0 at edge0 to 1 at edge1 and is flat at both ends, so the layer
        // blend never jumps. edge1 must differ from edge0.
        return (3 - 2 * t) * (t * t)
    }

    /**
     * Render the next [HOP] output frames for the given vehicle input into [out] and return
     * the engine state of this hop.
     */
    fun renderHop(out: FloatArray, input: CarInput): EngineState {
        val state = engine.step(dt, input)
        val silent = state.mute || muted
        // This is a one-pole glide toward 0 or 1. At dt ≈ 0.0213 s each hop covers about 6.9 % of
        // the remaining gap, so about 63 % of the way after 0.3 s.
        muteGain += ((if (silent) 0.0 else 1.0) - muteGain) * (1.0 - exp(-dt / MUTE_TC_S))
        // For example, with idleRpm 800 the duck applies below 1040 rpm while load is under 0.1,
        // and it scales the voices by 0.75.
        val idleDuck = state.load < IDLE_LOAD && state.rpm < pack.idleRpm * IDLE_BAND
        val gain = level * muteGain * if (idleDuck) IDLE_LEVEL else 1.0
        // The coast layer fades in as rpm clears the off layer's floor and fades out with load.
        val coastWeight = smoothstep(pack.off.minRpm * 0.95, pack.off.minRpm * 1.15, state.rpm) *
            (1.0 - state.load)
        // Both voices and the pops add into this buffer, so it has to start at zero.
        out.fill(0f, 0, HOP)
        // Per-layer trims: the pull layer scales from PULL_FLOOR to full with load and
        // gives way to the coast layer as it takes over.
        val pullWeight = (1.0 - coastWeight * COAST_TAKES) * (PULL_FLOOR + state.load * (1.0 - PULL_FLOOR))
        pull.renderHop(out, 0, state.rpm, (gain * pullWeight).toFloat())
        coast.renderHop(out, 0, state.rpm, (gain * COAST_LEVEL * coastWeight).toFloat())
        // Pops only while unmuted and the mute fade is nearly fully open.
        pops.listen(state, pack.redlineRpm, dt, popsEnabled && !silent && muteGain > 0.9)
        // Pops follow level and the mute fade but not the idle duck.
        pops.render(out, HOP, (level * muteGain * POPS_LEVEL).toFloat())
        // Soft saturation keeps the sum inside ±1 instead of clipping.
        for (i in 0 until HOP) out[i] = tanh(out[i].toDouble()).toFloat()
        return state
    }

    /** Total pops scheduled so far. */
    val popsScheduled: Int get() = pops.scheduled

    /** Pull-voice loop wraps that spliced. */
    val pullSplices: Int get() = pull.splices

    companion object {
        const val HOP = 1024
        /** Seconds for the mute fade (crossfade, never a hard cut). */
        const val MUTE_TC_S = 0.3
        /** Below this load and near-idle rpm the engine counts as idling and is ducked. */
        const val IDLE_LOAD = 0.1
        const val IDLE_BAND = 1.3
        const val IDLE_LEVEL = 0.75
        /** How much the coast weight takes away from the pull layer. */
        const val COAST_TAKES = 0.6
        /** Pull trim at zero load, added to by actual load. */
        const val PULL_FLOOR = 0.4
        /** Coast layer trim. */
        const val COAST_LEVEL = 0.9
        /** Pops trim within the chain. */
        const val POPS_LEVEL = 0.6
        /** Mute fade above which pops may sound. */
        const val POPS_ABOVE_GAIN = 0.9
    }
}
