/*
 * Resolves a CurveView's label resource id to its localized string during composition, inside a
 * replace group; a null or non-ComposerImpl composer makes the cast throw.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.res.StringResources_androidKt

internal object ChargingScreenCurveLabel : Function3<CurveView, Composer?, Int, String?> {
    override fun invoke(
        p1: CurveView,
        p2: Composer?,
        p3: Int,
    ): String? {
        val impl = p2 as ComposerImpl
        impl.startReplaceGroup(1715371112)
        val label = StringResources_androidKt.stringResource(p1.label, impl, 0)
        impl.end(false)
        return label
    }
}
