/*
 * Carries a selection result: a success flag, an optional map rectangle and an optional error
 * text.
 */
package dev.landarex.cluster

import dev.landarex.core.cluster.MapRect

data class Selected(
    val ok: Boolean,
    val mapRect: MapRect?,
    val error: String?,
)
