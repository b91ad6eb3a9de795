package dev.landarex.core.capability

/**
 * The verdict on one feature, with the requirements found [missing] and the ones it is still
 * [waitingOn].
 */
data class FeatureOutcome(
    val feature: CarFeature,
    val verdict: CapabilityVerdict,
    val missing: List<Requirement> = emptyList(),
    val waitingOn: List<Requirement> = emptyList(),
)
