package dev.landarex.core.param

/**
 * A catalog entry bound to the address it will be read from, together with where
 * that address came from.
 */
data class ResolvedParam(
    val def: ParamDef,
    val address: Address,
    val origin: AddressOrigin = AddressOrigin.COMPILED_DEFAULT,
) {
    val name get() = def.name
    /**
     * Chosen by the bound address's slot, so an address at another slot uses decodeWhenRelocated.
     */
    val decode get() = def.decodeAt(address)
    val envelope get() = def.envelope
    val sentinels get() = def.sentinels

    /** The definition's additional address for a second reading. */
    val alternative get() = def.alternative
}
