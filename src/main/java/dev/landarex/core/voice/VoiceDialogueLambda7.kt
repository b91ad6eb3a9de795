package dev.landarex.core.voice

/** Runs one of two [VoiceDialogue] lambdas on a pending item, chosen by [classId]. */
public class VoiceDialogueLambda7 public constructor(
    @JvmField public val dialogue: VoiceDialogue,
    @JvmField public val pending: VoiceDialogue.Pending,
    @JvmField public val classId: Int,
) : Function0<Any?> {
    /**
     * Both branches get the same dialogue and pending item. classId 0 runs lambda6, any other
     * value runs lambda7.
     */
    override fun invoke(): Any? = when (classId) {
        0 ->
            VoiceDialogue.lambda6(this.dialogue, this.pending)

        else ->
            VoiceDialogue.lambda7(this.dialogue, this.pending)
    }
}
