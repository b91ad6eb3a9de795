package dev.landarex.core.translate

/**
 * The slice of translator state a cluster journal carries: the recorded windows, the labels left in
 * English, and the errors.
 */
data class HomeJournalPart(
    val windows: List<HomeWindowRecord> = emptyList(),
    val leftEnglish: List<HomeLeftEnglish> = emptyList(),
    val errors: List<HomeError> = emptyList(),
)
