/*
 * Maps a TripFilter to a resource id through TripsListKt.kindLabel and resolves it with
 * stringResource inside one replaceable group. The group is closed before the text is returned,
 * and the Int argument is not read.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.res.StringResources_androidKt

import dev.landarex.core.present.TripFilter

// Resolves the localized label shown for a trip filter.
internal object FilterRowKindLabel : Function3<TripFilter, Composer, Int, String> {

    override fun invoke(kind: TripFilter, composer: Composer, i: Int): String {
        val impl = composer as ComposerImpl
        impl.startReplaceGroup(2123945414)
        val string = StringResources_androidKt.stringResource(TripsListKt.kindLabel(kind), impl, 0)
        impl.endReplaceGroup()
        return string
    }
}
