package dev.landarex.core.cluster

/**
 * Everything the editor's look control does, as one pure decision.
 */
object LookSelection {

    /** Upper bound, in milliseconds, for a look change to read back. */
    const val FADE_CEILING_MS = 500L

    /** Duration of the look crossfade, in milliseconds. */
    const val FADE_MS = 400L

    /**
     * What the control shows: the look decoded from [raw], but only when [enabled] and it
     * matches [look]; null otherwise.
     */
    fun live(look: DriveLook?, raw: Int?, enabled: Boolean): DriveLook? =
        DriveLook.ofRaw(raw)?.takeIf { enabled && it == look }

    /** Where the editor opens: the applied look, or the default when unknown. */
    fun editorStart(look: DriveLook?): DriveLook = look ?: DriveLook.DEFAULT

    /**
     * Next editor look: the one decoded from [raw] when [enabled], else [look], else the
     * default.
     */
    fun next(look: DriveLook?, raw: Int?, enabled: Boolean = true): DriveLook =
        (if (enabled) DriveLook.ofRaw(raw) else null) ?: look ?: DriveLook.DEFAULT
}
