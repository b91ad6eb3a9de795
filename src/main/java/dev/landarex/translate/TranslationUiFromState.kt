package dev.landarex.translate

/**
 * Until the dictionary is Ready, entryCount is 0, and preparing is true while the overlay is on.
 */
fun buildTranslationUi(overlay: Boolean, state: DictionaryState, overlayGranted: Boolean, trustedWindow: Boolean, homeEnabled: Boolean): TranslationUi = TranslationUi(
    enabled = overlay,
    preparing = overlay && state !is DictionaryState.Ready,
    entryCount = (state as? DictionaryState.Ready)?.entries ?: 0,
    overlayGranted = overlayGranted,
    trustedWindow = trustedWindow,
    homeEnabled = homeEnabled
)
