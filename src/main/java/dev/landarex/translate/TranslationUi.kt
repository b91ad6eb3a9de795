package dev.landarex.translate

import dev.landarex.core.translate.OverlayLanguage

/** State of the translation overlay settings shown in the UI. */
data class TranslationUi(
    val enabled: Boolean = false,
    val preparing: Boolean = false,
    val entryCount: Int = 0,
    /** The user's explicit "draw over other apps" grant. */
    val overlayGranted: Boolean = false,
    /** Whether the overlay can draw *without* the user granting anything. */
    val trustedWindow: Boolean = false,
    val homeEnabled: Boolean = true,
    /** Language the overlay captions into. */
    val language: OverlayLanguage = OverlayLanguage.RUSSIAN,
    val armenianEntries: Int? = null,
) {
    /** The overlay may draw - a trusted window needs no grant. */
    val canDraw: Boolean get() = trustedWindow || overlayGranted

    /** The overlay is turned on but nothing is allowed to draw it. */
    val permissionNeeded: Boolean get() = enabled && !canDraw
}
