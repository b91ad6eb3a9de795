package dev.landarex.core.ai

import dev.landarex.core.voice.ConfirmationClassifier
import dev.landarex.core.voice.ConfirmationInput
import dev.landarex.core.voice.VoiceIntent

/**
 * Walks a driver through the profile questions one at a time, keeping the answers in [DriverBook].
 */
class ProfileSetup(
    private val book: DriverBook,
    /** Wording in the car's language. */
    private val asks: ProfileAsks.Tongue,
    /** Turns a stored marital value into the words read back. */
    private val label: (String) -> String = { it },
) {

    var stage: ProfileStage = ProfileStage.Intro
        private set

    /** The next question after [field], skipping SPOUSE unless the driver is married. */
    private fun after(field: ProfileField): ProfileStage {
        // Read from the book on each call, so a married answer kept just before brings SPOUSE in.
        // A skipped MARITAL leaves it to whatever the book already held.
        val married = book.state.value.profile[ProfileField.MARITAL] == ProfileRules.MARRIED
        val next = QUESTIONS.drop(QUESTIONS.indexOf(field) + 1)
            .firstOrNull { it != ProfileField.SPOUSE || married }

        return if (next == null) ProfileStage.Done else ProfileStage.Question(next)
    }

    /** True while the intro has been neither accepted nor declined. */
    val leftBeforeAnswer: Boolean get() = stage == ProfileStage.Intro

    /**
     * The words the car is to say at the current stage, or null once the interview has ended.
     */
    fun sentence(): String? = when (val current = stage) {
        ProfileStage.Intro -> asks.intro
        is ProfileStage.Question -> asks.question(current.field)
        // Done keeps returning the done sentence; nothing here moves Done on to Ended.
        ProfileStage.Done -> asks.done
        ProfileStage.Ended -> null
    }

    /** Accepting the intro starts with the name question; the intro is only answered once. */
    fun accept(): ProfileStage {
        // Repeated or late calls change nothing, so the book is marked only once.
        if (stage != ProfileStage.Intro) return stage
        book.markAsked()
        stage = ProfileStage.Question(ProfileField.NAME)
        return stage
    }

    fun decline(): ProfileStage {
        if (stage != ProfileStage.Intro) return stage
        book.markAsked()
        stage = ProfileStage.Ended
        return stage
    }

    /** Ends the interview if a question is open. */
    fun left(): ProfileStage {
        // From Intro or Done nothing changes, so leaving during the intro keeps leftBeforeAnswer
        // true.
        if (stage is ProfileStage.Question) stage = ProfileStage.Ended
        return stage
    }

    /** "I don't want to say" for the current question. */
    fun skip(): ProfileStage {
        // Nothing is stored for a skipped question.
        val asked = stage as? ProfileStage.Question ?: return stage
        stage = after(asked.field)
        return stage
    }

    /** Records a spoken reply; `null` when no question is open or the reply is not a valid answer. */
    fun spoken(raw: String): ProfileAnswer? = answer(raw, spoken = true)

    /** Records a typed reply. */
    fun typed(raw: String): ProfileAnswer? = answer(raw, spoken = false)

    private fun answer(raw: String, spoken: Boolean): ProfileAnswer? {
        val asked = stage as? ProfileStage.Question ?: return null
        // A rejected reply leaves the stage unchanged, so the same question stays open.
        val value = book.keep(asked.field, raw) ?: return null
        // Marital values are stored as wire words, so only they go through label.
        val shown = if (asked.field == ProfileField.MARITAL) label(value) else value

        // This must follow keep, so that after() sees a freshly given marital answer.
        stage = after(asked.field)
        return ProfileAnswer(asks.saidBack(shown), spoken, stage)
    }

    companion object {

        /** The questions asked, in order; SPOUSE only when married. */
        val QUESTIONS = listOf(
            ProfileField.NAME,
            ProfileField.AGE,
            ProfileField.MARITAL,
            ProfileField.SPOUSE,
            ProfileField.CHILDREN,
        )

        /**
         * Whether the interview is to be offered: premium, voice on, profile on and not yet asked.
         */
        fun due(premium: Boolean, voice: Boolean, state: DriverState): Boolean =
            premium && voice && state.on && !state.asked

        /**
         * Any no wins over any yes; null when no line gave either. Russian lines go through the
         * confirmation classifier, the others through [asks].
         */
        fun yesOrNo(lines: List<HeardLine>, asks: PremiumAsks?): Boolean? {
            val verdicts = lines.map { line ->
                if (line.lang == RUSSIAN) {
                    ConfirmationClassifier.classify(VoiceIntent.TRUNK_OPEN, line.text).affirm()
                } else {
                    asks?.yesOrNo(line)
                }
            }

            return when {
                // For example, lines heard as yes and no give false, and no verdict at all gives
                // null. With asks null, only Russian lines can give a verdict.
                false in verdicts -> false
                true in verdicts -> true
                else -> null
            }
        }

        private fun ConfirmationInput.affirm(): Boolean? = when (this) {
            ConfirmationInput.Affirm -> true
            ConfirmationInput.Cancel -> false
            else -> null
        }

        /** Language whose lines are read by the built-in confirmation classifier. */
        private const val RUSSIAN = "ru"
    }
}
