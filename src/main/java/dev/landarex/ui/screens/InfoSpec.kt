package dev.landarex.ui.screens

import androidx.compose.ui.graphics.vector.ImageVector

/** Everything an info dialog renders. */
private class InfoSpec(
    val title: Int,
    val body: Int,
    val icon: ImageVector,
    /** Value → label pairs shown in the legend. */
    val legend: List<Pair<Int, Int>>,
    /** The legend entry the current value falls into, if any. */
    val match: Int?,
    /** The live reading being explained, if any. */
    val reading: String?,
)
