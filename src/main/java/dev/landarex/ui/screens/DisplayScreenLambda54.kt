/*
 * Routes each two-argument call to one handler chosen by the classId fixed at construction,
 * casting captured and both arguments to that handler's types.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange

import dev.landarex.core.cluster.DriveLook
import dev.landarex.core.cluster.PaletteRole
import dev.landarex.ui.Navigator

// Shared two-argument callback: id 0 handles a palette-role pick, any other id a card-slot drag.
class DisplayScreenLambda54(
    private val classId: Int,
    private val captured: Any?,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? = when (classId) {
        // Any mismatched type throws ClassCastException at its cast, before the handler runs.
        0 -> onClusterPaletteRole(captured as Navigator, first as DriveLook, second as PaletteRole)
        else -> onCardSlotDrag(captured as State<*>, first as PointerInputChange, second as Offset)
    }
}
