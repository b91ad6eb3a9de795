package dev.landarex.core.hud

/** A safety hint carried by a guidance update, with an optional distance to it. */
public data class HazardAlert(
    val kind: HazardKind,
    val distanceMetres: Int?,
)
