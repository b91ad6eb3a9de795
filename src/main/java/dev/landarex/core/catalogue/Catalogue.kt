package dev.landarex.core.catalogue

/**
 * The resolved catalogue: symbol → runtime DID, device → port.
 */
data class Catalogue(
    val symbols: Map<String, Int>,
    val devices: Map<String, Int>,
    /** How many symbols the file claimed to hold. */
    val reportedSymbolCount: Int,
    /** Symbols that appeared on more than one line, recorded here rather than thrown. */
    val ambiguousSymbols: Set<String>,
    /** Lines that matched nothing. */
    val unparseableLineCount: Int,
) {
    /**
     * Looks up symbols only, never device names.
     */
    operator fun get(symbol: String): Int? = symbols[symbol]

    /**
     * Only symbols count: a catalogue holding device ports but no symbols is still empty.
     */
    val isEmpty: Boolean get() = symbols.isEmpty()

    companion object {
        val EMPTY = Catalogue(
            symbols = emptyMap(),
            devices = emptyMap(),
            reportedSymbolCount = 0,
            ambiguousSymbols = emptySet(),
            unparseableLineCount = 0,
        )
    }
}
