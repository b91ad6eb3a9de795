package dev.landarex.core.translate

/**
 * What the overlay writes over one English label.
 *
 * [text] is the full rendering. [short] is a shorter form, null when there is
 * none. [armenian] marks an Armenian translation.
 */
data class OverlayTranslation(
    val text: String,
    val short: String?,
    val armenian: Boolean,
)
