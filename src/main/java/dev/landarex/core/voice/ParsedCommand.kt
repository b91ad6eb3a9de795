package dev.landarex.core.voice

/**
 * Result of parsing a free-form spoken **control** request into an intent.
 *
 * [score] is the match score the intent was recognised with; [rival] is the score of the
 * top runner-up for the same utterance.
 */
public data class ParsedCommand(
    val intent: VoiceIntent,
    val score: Double,
    /** The spoken number the utterance carried, if any. */
    val number: NumberSlot? = null,
    val turnOn: Boolean = false,
    val askFirst: Boolean = false,
    /** The windows the utterance named, if any. */
    val windows: WindowSlot? = null,
    /** Top runner-up score for this command's own utterance. */
    val rival: Double = 0.0,
    val wayHeard: Boolean = true,
    /** Unknown ("unk") tokens were dropped from the transcript before matching. */
    val hadFiller: Boolean = false,
    /** A correction in the utterance re-affirmed or replaced the command. */
    val confirmed: Boolean = false,
)
