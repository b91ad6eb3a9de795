package dev.landarex.core.voice

/**
 * The per-session voice capture and endpointing settings, kept in one place so
 * every reader uses the same values. Capture is fixed at 16 kHz, mono, 16-bit;
 * the rest are adjustable defaults.
 */
data class VoiceSessionConfig(
    val language: VoiceLanguage = VoiceLanguage.RUSSIAN,

    /** Capture rate; only 16 kHz is accepted. */
    val sampleRateHz: Int = 16_000,
    /** Mono only. */
    val channels: Int = 1,
    /** 16-bit PCM only. */
    val bitsPerSample: Int = 16,

    /** How long speech must hold before the turn counts as started. */
    val vadOpenMs: Long = 200,
    /** Contiguous quiet this long ends the turn. */
    val vadCloseMs: Long = 700,
    /** The ceiling for a command turn. */
    val hardCapMs: Long = 10_000,
    /** The shorter ceiling for a reply / follow-up turn. */
    val replyCapMs: Long = 6_000,

    /** RMS a 16-bit frame must clear to read as speech. */
    val energyThreshold: Double = 500.0,
    /** The window the noise floor is measured over. */
    val noiseWindowMs: Long = 250,
    /** Multiplier applied to the measured noise floor; at least 1. */
    val noiseFactor: Double = 3.0,

    /** RMS a contiguous stretch must stay under to read as silence. It is an
     * absolute value, not a ratio of [energyThreshold], but must stay below it. */
    val silentBufferRms: Double = 4.0,

    /** The id of the speech-to-text model the session opens. */
    val modelId: String = DEFAULT_MODEL_ID,
) {

    /**
     * Any breach throws IllegalArgumentException, so every instance holds these rules, including
     * ones made with copy().
     */
    init {
        require(sampleRateHz == 16_000) { "spec 05 §7.1 V-1 fixes capture at 16 kHz" }
        require(channels == 1 && bitsPerSample == 16) {
            "spec 05 §7.1 V-1 fixes mono 16-bit PCM"
        }
        // Both caps must outlast the close window; the defaults put 700 ms under 6 000 and 10 000
        // ms.
        require(vadOpenMs > 0 && vadCloseMs > 0 && hardCapMs > vadCloseMs && replyCapMs > vadCloseMs)
        require(energyThreshold > 0.0 && noiseWindowMs > 0 && noiseFactor >= 1.0)
        // Zero is allowed, but a value equal to the threshold is rejected; the defaults are 4.0
        // against 500.0.
        require(silentBufferRms >= 0.0 && silentBufferRms < energyThreshold) {
            "a silent buffer is quieter than any speech"
        }
    }

    /** The ceiling a turn runs against. A follow-up is cut like a reply. */
    fun capMs(turn: ListenTurn): Long = when (turn) {
        ListenTurn.COMMAND -> hardCapMs
        // With the defaults, a follow-up stops at 6 000 ms where a command runs to 10 000 ms.
        ListenTurn.REPLY, ListenTurn.FOLLOW_UP -> replyCapMs
    }

    companion object {
        const val DEFAULT_MODEL_ID = "vosk-model-small-ru"
    }
}
