package dev.landarex.core.cars

/** One recognition hint: [value] of [property] matched [token] of [entry]. */
data class CarSuggestion(
    val entry: CarEntry,
    val property: String,
    val value: String,
    val token: String,
)
