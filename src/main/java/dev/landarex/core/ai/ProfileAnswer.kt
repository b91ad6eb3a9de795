package dev.landarex.core.ai

/**
 * One profile answer: [saidBack] is what is said back to the driver, or `null` for nothing;
 * [mayLeaveCar] says whether [saidBack] may leave the car for the server voice, which holds only
 * for a spoken answer that the server has already heard; [next] is the stage that follows.
 */
data class ProfileAnswer(
    val saidBack: String?,
    val mayLeaveCar: Boolean,
    val next: ProfileStage,
)
