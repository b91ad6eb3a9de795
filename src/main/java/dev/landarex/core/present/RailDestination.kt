package dev.landarex.core.present

/**
 * The main-rail destinations, in their fixed rail order.
 */
enum class RailDestination {
    HOME,

    TRIPS,

    CHARGING,

    BATTERY,

    VEHICLE,

    DISPLAY,

    SETTINGS;

    /** Settings is set apart at the bottom of the rail. */
    val pinnedToBottom: Boolean get() = this == SETTINGS

    /**
     * ORDER follows declaration order, so reordering the entries reorders the rail.
     */
    companion object {
        /** The order the rail presents these in. */
        val ORDER: List<RailDestination> = entries.toList()
    }
}
