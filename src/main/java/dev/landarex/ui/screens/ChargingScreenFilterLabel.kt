/*
 * Resolves a TypeFilter's label resource id to its localized string while composing, with the
 * lookup wrapped in a replace group opened and closed here; p3 is not read.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.res.StringResources_androidKt

internal object ChargingScreenFilterLabel : Function3<TypeFilter, Composer?, Int, String?> {
    override fun invoke(
        p1: TypeFilter,
        p2: Composer?,
        p3: Int,
    ): String? {
        val impl = p2 as ComposerImpl
        impl.startReplaceGroup(-2050914172)
        val label = StringResources_androidKt.stringResource(p1.label, impl, 0)
        impl.end(false)
        return label
    }
}
