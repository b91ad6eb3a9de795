package dev.landarex.core.voice

/**
 * Which bundled Russian recording to speak with.
 *
 * Only the directory the clips are read from differs between the options.
 *
 * @property id the identifier and the asset-directory suffix.
 */
enum class RussianVoice(val id: String) {
    /**
     * Each id is also the asset-directory suffix, so renaming one moves its clips, e.g.
     * "voice/ru/kalinichenko_elena".
     */
    KALINICHENKO_ELENA("kalinichenko_elena"),
    BABENKO_ALENA("babenko_alena"),
    KORNEVA_NATALIA("korneva_natalia");

    /** Where this voice's clips live in the APK. */
    val assetDir: String get() = "voice/ru/$id"

    /**
     * ofId also maps a null id to DEFAULT, so a stored preference never fails to load.
     */
    companion object {
        /** The voice used when no other is chosen. */
        val DEFAULT: RussianVoice = KALINICHENKO_ELENA

        /**
         * Unknown ids fall back to [DEFAULT] rather than failing.
         */
        fun ofId(id: String?): RussianVoice =
            entries.firstOrNull { it.id == id } ?: DEFAULT
    }
}
