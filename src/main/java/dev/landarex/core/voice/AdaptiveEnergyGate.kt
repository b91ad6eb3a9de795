package dev.landarex.core.voice

/**
 * A per-frame RMS gate with no model: [config]'s fixed [VoiceSessionConfig.energyThreshold]
 * competes with a noise multiple of the quietest frame measured so far, so a
 * noisy cabin raises the bar while a quiet one keeps the fixed floor.
 */
class AdaptiveEnergyGate(private val config: VoiceSessionConfig = VoiceSessionConfig()) {

    /**
     * Infinity until a frame is measured, so noiseFloor stays null and the threshold falls back to
     * the fixed floor.
     */
    private var quietest = Double.POSITIVE_INFINITY
    // How much audio has already been measured into [quietest].
    private var measuredMs = 0L

    /** The quietest measured frame so far, or null before any. */
    val noiseFloor: Double? get() = quietest.takeIf { it.isFinite() }

    /** The current bar a frame's RMS must clear to count as speech. */
    val threshold: Double get() = maxOf(config.energyThreshold, config.noiseFactor * (noiseFloor ?: 0.0))

    /**
     * Whether a frame of RMS [rms], [durationMs] long, is speech. Frames above
     * the silent-buffer level feed the noise floor until the noise window is full.
     */
    fun isSpeech(rms: Double, durationMs: Long): Boolean {
        require(durationMs > 0) { "a frame has a positive duration" }
        // Frames at or below the silent-buffer level never feed the floor, so a silent buffer
        // cannot drag it to zero; once the window fills, the floor freezes.
        if (rms > config.silentBufferRms && measuredMs < config.noiseWindowMs) {
            quietest = minOf(quietest, rms)
            measuredMs += durationMs
        }
        return rms > threshold
    }
}
