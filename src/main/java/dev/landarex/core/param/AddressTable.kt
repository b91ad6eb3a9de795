package dev.landarex.core.param

/**
 * One immutable table of every parameter bound to the address it is read at: the compiled
 * default, or the catalogue-resolved address installed for it.
 */
class AddressTable private constructor(
    val params: List<ResolvedParam>,
    val source: TableSource,
    val generation: Int,
) {
    private val byName = params.associateBy { it.name }

    /** The bound parameter named [name], or null when the table has none. */
    operator fun get(name: String): ResolvedParam? = byName[name]

    /** The parameters read on every poll. */
    fun polled(): List<ResolvedParam> = params.filter { it.def.polled }

    companion object {
        /** Every definition at its compiled default. */
        fun ofDefaults(defs: List<ParamDef>): AddressTable =
            of(defs, emptyMap(), TableSource.COMPILED_DEFAULTS, 0)

        /** [defs] bound to [addresses] where one is given for the name, else to the default. */
        fun of(
            defs: List<ParamDef>,
            addresses: Map<String, Address>,
            source: TableSource,
            generation: Int,
        ): AddressTable = AddressTable(
            defs.map { def ->
                addresses[def.name]?.let { ResolvedParam(def, it, AddressOrigin.CAR_CATALOGUE) }
                    ?: ResolvedParam(def, def.default)
            },
            source,
            generation,
        )
    }
}
