package dev.landarex.translate

/**
 * Until the dictionary is Ready, entryCount is 0, and building is true while the overlay is on.
 */
fun buildTranslationUi(overlay: Boolean, state: DictionaryState, swapping: Boolean, carNavAlt: Boolean, carNavParked: Boolean): TranslationUi = TranslationUi(
    overlay = overlay,
    building = overlay && state !is DictionaryState.Ready,
    entryCount = (state as? DictionaryState.Ready)?.entries ?: 0,
    swapping = swapping,
    carNav = carNavAlt,
    parked = carNavParked
)
