package dev.landarex.core.ai

/**
 * What the assistant currently knows about the driver. Pure data.
 *
 * [profile] holds the answers per field, [lines] the transcript of the
 * in-progress intro.
 */
data class DriverState(
    val profile: Map<ProfileField, String> = emptyMap(),
    val lines: List<String> = emptyList(),
    val on: Boolean = true,
    val asked: Boolean = false,
    val licence: String? = null,
)
