package dev.landarex.core.energy

/**
 * The resolved capacity a projection is built on, together with where it came from and which model it was
 * taken from.
 *
 * [kwh] is nominal (new) capacity.
 */
data class PackCapacityChoice(
    val kwh: Double?,
    val source: CapacitySource,
    val modelName: String? = null,
) {
    /** True when the capacity was not confirmed by the user. */
    val needsAttention: Boolean get() = source != CapacitySource.CONFIRMED_BY_USER

    /** True when the value shown is a model default, which the user should confirm. */
    val needsConfirmation: Boolean get() = source == CapacitySource.MODEL_DEFAULT

    /**
     * For UNSET, needsAttention is true and needsConfirmation is false, because its source is
     * neither CONFIRMED_BY_USER nor MODEL_DEFAULT.
     */
    companion object {
        /** Nothing is known and nothing is guessed. Every projection that needs this renders as a placeholder. */
        val UNSET = PackCapacityChoice(null, CapacitySource.UNSET)
    }
}
