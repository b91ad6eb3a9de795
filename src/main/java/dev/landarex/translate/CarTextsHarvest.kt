package dev.landarex.translate

import dev.landarex.core.translate.CarTextsSummary

/** The result of reading the car's texts: the summary and its non-empty lines, or why it failed. */
internal sealed interface CarTextsHarvest {
    /**
     * Lines keep file order, with empty lines already dropped.
     */
    data class Ok(val summary: CarTextsSummary, val lines: List<String>) : CarTextsHarvest
    data class Failed(val reason: CarTextsFailure) : CarTextsHarvest
}
