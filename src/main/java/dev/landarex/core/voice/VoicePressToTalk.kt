package dev.landarex.core.voice

/**
 * Press-to-talk key decisions for the back button and a configured trigger key.
 *
 * Two rules hold for every key handled here:
 *
 *  1. The key's UP is consumed whenever its DOWN was, decided when that DOWN arrived and not
 *     rechecked on the UP.
 *  2. A session starts on the DOWN edge and never waits for the UP.
 */
class VoicePressToTalk {

    /**
     * BACK and the trigger key share one set, so both entry points take the same lock.
     */
    private val lock = Any()
    /**
     * Key codes whose DOWN was consumed. A repeated DOWN adds no second entry, so one UP clears
     * it.
     */
    private val swallowedDowns = HashSet<Int>()

    /**
     * BACK's decision. Consumes a DOWN and cancels the session while one is active, consumes the
     * UP of a DOWN that was consumed, and passes everything else.
     */
    fun onBack(isDown: Boolean, active: Boolean): VoiceKeyDecision = synchronized(lock) {
        when {
            // remove tests and forgets at once, so a second UP of the same key passes.
            !isDown -> if (swallowedDowns.remove(KEYCODE_BACK)) {
                VoiceKeyDecision.CONSUME
            } else {
                VoiceKeyDecision.PASS
            }
            // An inactive DOWN records nothing, so its UP passes too.
            !active -> VoiceKeyDecision.PASS
            else -> {
                swallowedDowns.add(KEYCODE_BACK)
                VoiceKeyDecision.CONSUME_AND_CANCEL
            }
        }
    }

    /**
     * `active` is whether the key may drive a session right now. `triggerKey` is the configured
     * trigger key, absent until one is configured; `recording` decides whether the matching DOWN
     * starts a session or stops one.
     */
    fun onKey(
        keyCode: Int,
        isDown: Boolean,
        active: Boolean,
        triggerKey: Int?,
        recording: Boolean,
    ): VoiceKeyDecision = synchronized(lock) {
        when {
            !isDown -> if (swallowedDowns.remove(keyCode)) {
                VoiceKeyDecision.CONSUME
            } else {
                VoiceKeyDecision.PASS
            }
            active && triggerKey != null && keyCode == triggerKey -> {
                // Recorded before choosing start or cancel, so either DOWN gets its UP consumed.
                swallowedDowns.add(keyCode)
                if (recording) {
                    VoiceKeyDecision.CONSUME_AND_CANCEL
                } else {
                    VoiceKeyDecision.CONSUME_AND_START
                }
            }
            else -> VoiceKeyDecision.PASS
        }
    }

    /**
     * Forgets every swallowed DOWN, so no key's UP stays consumed.
     */
    fun reset() = synchronized(lock) { swallowedDowns.clear() }

    companion object {
        const val KEYCODE_BACK = 4
    }
}
