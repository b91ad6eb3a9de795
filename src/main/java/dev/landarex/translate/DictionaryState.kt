package dev.landarex.translate

/**
 * Readiness of the built-in Russian→English dictionary.
 *
 * [Absent] — the live dictionary is empty (nothing fetched yet and no disk cache).
 * [Ready] — the dictionary is serving translations.
 */
sealed interface DictionaryState {
    data object Absent : DictionaryState

    /**
     * Built from the live dictionary; version is 0 when the file omits it.
     */
    data class Ready(val entries: Int, val version: Int) : DictionaryState
}
