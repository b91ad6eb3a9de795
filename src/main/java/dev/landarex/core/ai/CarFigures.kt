package dev.landarex.core.ai

import dev.landarex.core.voice.VoiceClass
import dev.landarex.core.voice.VoiceIntent

/**
 * Реестр источников прямых цифр авто: READ-сигналы (без CAPABILITIES — это возможности, не
 * цифра) + две расчётные оценки времени зарядки. Порядок — по [VoiceIntent.ordinal], время —
 * хвостом.
 */
object CarFigures {
    /** id оценок времени — стабильный ключ, не часть пользовательского текста. */
    const val TIME_TO_FULL = "time_to_full"
    const val TIME_TO_80 = "time_to_80"

    /**
     * Keeps VoiceIntent.entries order, which is ordinal order.
     */
    val READS: List<VoiceIntent> = VoiceIntent.entries.filter {
        it.voiceClass == VoiceClass.READ && it != VoiceIntent.CAPABILITIES
    }

    /** Полные id набора: READS + оценки времени. */
    val ids: List<String> = READS.map { it.name.lowercase() } + listOf(TIME_TO_80, TIME_TO_FULL)

    /**
     * This is an exact, case-sensitive match against ids.
     */
    fun isFigure(id: String): Boolean = id in ids
}
