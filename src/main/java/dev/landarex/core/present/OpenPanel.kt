package dev.landarex.core.present

/** One closure panel that can be open on its own, and whether it is a door or glass. */
enum class OpenPanel(val isDoor: Boolean = false, val isGlass: Boolean = false) {
    DOOR_FL(isDoor = true), DOOR_FR(isDoor = true), DOOR_RL(isDoor = true), DOOR_RR(isDoor = true),
    HOOD, FRONT_TRUNK, TRUNK,
    WINDOW_FL(isGlass = true), WINDOW_FR(isGlass = true), WINDOW_RL(isGlass = true), WINDOW_RR(isGlass = true),
    /**
     * Glass but not a side window; isSideWindow excludes it by identity, so new roof glass needs
     * the same.
     */
    SUNROOF(isGlass = true);

    /** A side window: any glass panel other than the sunroof. */
    val isSideWindow: Boolean get() = isGlass && this != SUNROOF
}
