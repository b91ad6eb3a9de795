package dev.landarex.core.probe

/** One observed change of one field. */
data class TelematicsChange(
    val field: TelematicsField,
    /** When the new value was seen. */
    val atWallMillis: Long,
    val from: String,
    val to: String,
    /** Whether the screen was on when the change was seen. */
    val screenOn: Boolean,
)
