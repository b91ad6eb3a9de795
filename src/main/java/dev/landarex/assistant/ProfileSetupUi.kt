package dev.landarex.assistant

import dev.landarex.core.ai.ProfileField

/**
 * What the profile-setup surface is showing right now: the prompt sentence,
 * whether to greet, and the field being asked.
 */
data class ProfileSetupUi(
    val visible: Boolean = false,
    /** The prompt sentence. */
    val sentence: String = "",
    /** Whether to greet. */
    val intro: Boolean = false,
    val field: ProfileField? = null,
    val listening: Boolean = false,
    val refused: Boolean = false,
    val finished: Boolean = false,
)
