package dev.landarex.core.voice

/** A lambda that always returns null. */
internal object VoiceDialogueNull5 : Function0<Nothing?> {
    /**
     * Returns null on every call, and every caller shares this one instance.
     */
    public override operator fun invoke(): Nothing? = null
}
