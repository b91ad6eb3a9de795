/*
 * Returns a CurveView's icon, possibly null, unchanged to a composable caller, reading it inside a
 * replace group that it opens and closes itself.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.graphics.vector.ImageVector

internal object ChargingScreenCurveIcon : Function3<CurveView, Composer?, Int, ImageVector?> {
    override fun invoke(
        p1: CurveView,
        p2: Composer?,
        p3: Int,
    ): ImageVector? {
        val impl = p2 as ComposerImpl
        impl.startReplaceGroup(-1576552744)
        val icon = p1.icon
        impl.end(false)
        return icon
    }
}
