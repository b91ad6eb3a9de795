package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

// Shared restart callback for the preset lists; the id picks which list item is recomposed.
class DisplayScreenLambda7(
    private val index: Int,
    private val classId: Int,
    private val items: List<*>,
) : (Any?, Any?) -> Any? {
    override fun invoke(first: Any?, second: Any?): Any? {
        val id = classId
        val composer = first as Composer
        val changed = second as Int
        // Every id other than 0 and 1 falls through to the display card item, so another list
        // needs its own branch.
        return when (id) {
            0 -> displayListItem(items, index, composer, changed)
            1 -> chargingListItem(items, index, composer, changed)
            else -> displayCardItem(items, index, composer, changed)
        }
    }
}
