/*
 * Wraps a stored value as a no-argument function that, when invoked, casts the value to the type
 * one of four static lambda helpers expects and calls it, choosing the helper by classId.
 */
package dev.landarex.core.voice

/** Runs one of several voice lambdas on [value], chosen by [classId]. */
public class VoiceDialogueLambda5 public constructor(
    @JvmField public val classId: Int,
    @JvmField public val `value`: Any?,
) : Function0<Any?> {
    /**
     * Any classId other than 0, 1 or 2, including negatives, takes the VoiceManifest branch.
     */
    override fun invoke(): Any? = when (classId) {
        0 ->
            VoiceDialogue.lambda2(@Suppress("UNCHECKED_CAST") (value as () -> Any?))

        // A value whose type doesn't match its classId's cast throws ClassCastException only when
        // invoke runs.
        1 ->
            ArmenianClipComposer.lambda3(value as ArmenianClipComposer)

        2 ->
            ArmenianPhrases.lambda4(value as ArmenianPhrases)

        else ->
            VoiceManifest.lambda5(value as VoiceManifest)
    }
}
