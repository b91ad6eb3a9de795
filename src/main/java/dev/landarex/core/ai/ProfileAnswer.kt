package dev.landarex.core.ai

/**
 * One profile answer: [saidBack] is what is said back to the driver, or `null` for nothing;
 * [mayLeaveCar] says whether leaving is allowed at this step; [next] is the stage that follows.
 */
data class ProfileAnswer(
    val saidBack: String?,
    val mayLeaveCar: Boolean,
    val next: ProfileStage,
)
