package dev.landarex.core.probe

/** Car and head-unit identity. */
data class CarIdentity(
    val defaultName: String?,
    val series: String?,
    val type: String?,
    val headUnitModel: String?,
) {

    /** Whether a default name is set; such a name may have been edited by the owner. */
    val defaultNameMayBeOwnerEdited: Boolean get() = !defaultName.isNullOrBlank()

    /** Enough to say which car this is. */
    fun isKnown(): Boolean = !defaultName.isNullOrBlank() || !series.isNullOrBlank()
}
