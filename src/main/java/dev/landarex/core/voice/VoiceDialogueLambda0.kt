package dev.landarex.core.voice

/** Runs one of two [VoiceDialogue] lambdas, chosen by [classId]. */
public class VoiceDialogueLambda0 public constructor(
    @JvmField public val dialogue: VoiceDialogue,
    @JvmField public val classId: Int,
) : Function0<Any?> {
    /**
     * classId 0 runs lambda0; every other value, negatives included, runs lambda1.
     */
    override fun invoke(): Any? = when (classId) {
        0 ->
            VoiceDialogue.lambda0(this.dialogue)

        else ->
            VoiceDialogue.lambda1(this.dialogue)
    }
}
