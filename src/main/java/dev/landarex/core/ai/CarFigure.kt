package dev.landarex.core.ai

import dev.landarex.core.derived.Gated
import dev.landarex.core.voice.VoiceIntent

/**
 * Источник прямой цифры авто: READ-сигнал или расчётная оценка времени зарядки.
 */
sealed interface CarFigure {
    /** Цифра, читаемая READ-намерением [intent]. */
    data class Read(val intent: VoiceIntent) : CarFigure

    /** Расчётная оценка времени до полной зарядки. */
    data object TimeToFull : CarFigure

    /** Расчётная оценка времени до 80%. */
    data object TimeTo80 : CarFigure

    companion object {
        /** Обратно из сохранённого id; неизвестный id → null. */
        fun of(id: String): CarFigure? = when (id) {
            "time_to_full" -> TimeToFull
            "time_to_80" -> TimeTo80
            else -> CarFigures.READS.firstOrNull { it.name.lowercase() == id }?.let(::Read)
        }

        /** Оценка времени из гейта (пусто → честная причина отказа, не прочерк). */
        fun timeText(gated: Gated<Long>?): String = when (gated) {
            // A null estimate means the car is not charging.
            null -> "машина не заряжается"
            is Gated.Available -> {
                // Integer division truncates: 90_500 ms → 1 minute. A negative estimate clamps to
                // 0.
                val totalMinutes = (gated.value / MILLIS_PER_MINUTE).coerceAtLeast(0L)
                val hours = totalMinutes / MINUTES_PER_HOUR
                buildString {
                    // 125 minutes → "2 ч 5 мин". Under an hour only minutes show: "45 мин".
                    if (hours > 0) {
                        append(hours)
                        append(" ч ")
                        append(totalMinutes % MINUTES_PER_HOUR)
                    } else {
                        append(totalMinutes)
                    }
                    append(" мин")
                }
            }
            is Gated.NotYet -> "пока не рассчитано"
        }

        private const val MILLIS_PER_MINUTE = 60_000L
        private const val MINUTES_PER_HOUR = 60L
    }
}
