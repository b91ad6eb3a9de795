package dev.landarex.core.voice

import dev.landarex.core.cluster.WheelKeys
import dev.landarex.core.text.Wording

/**
 * The key that starts the voice chain.
 */
object VoiceTrigger {

    /** Default trigger key code. */
    const val DEFAULT = 320

    /** Accept [keyCode] verbatim, or refuse it before anything can bind. */
    fun resolve(keyCode: Int, clusterKey: Int): Learned = when {
        // The wheel refusal is checked before the cluster clash, so a key that is both reports the
        // wheel reason. A null reason falls back to WHEEL_REFUSE_MENU.
        WheelKeys.INSTANCE.isRefused(keyCode) -> Learned.Refused(
            keyCode,
            WheelKeys.INSTANCE.refusalReason(keyCode) ?: Wording.WHEEL_REFUSE_MENU,
        )
        // The trigger may not share the cluster's key.
        keyCode == clusterKey -> Learned.Refused(keyCode, Wording.VOICE_TRIGGER_CLASHES_CLUSTER)
        else -> Learned.Accepted(keyCode)
    }

    sealed interface Learned {
        /** Bound. */
        data class Accepted(val keyCode: Int) : Learned

        /** Not bound; [why] tells the reason. */
        data class Refused(val keyCode: Int, val why: Wording) : Learned
    }
}
