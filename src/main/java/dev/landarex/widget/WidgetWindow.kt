package dev.landarex.widget

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import dev.landarex.core.translate.PxRect
import dev.landarex.ui.components.FloatingPanel
import kotlinx.coroutines.flow.StateFlow

/**
 * The floating live-figures panel over other apps ([FloatingPanel]). A tap opens the app, a drag
 * moves it (the place is kept through [moveTo]), and dropping it on the discard target switches
 * the widget off. Its place on screen goes to [bounds].
 *
 * Only touched on the main thread.
 */
class WidgetWindow(
    context: Context,
    private val figures: StateFlow<WidgetFigures>,
    position: () -> Pair<Int, Int>?,
    moveTo: (Int, Int) -> Unit,
    private val openApp: () -> Unit,
    switchOff: () -> Unit,
    bounds: (List<PxRect>) -> Unit,
) {
    private val window = FloatingWindow(
        context = context,
        title = "LandaRex widget",
        position = position,
        moveTo = moveTo,
        discard = switchOff,
        bounds = bounds,
    ) { drag ->
        val shown by figures.collectAsState()
        FloatingPanel(shown, drag.clickable(onClick = openApp))
    }

    /** Shows the panel at [opacity], or only changes the opacity when it is already up. */
    fun show(opacity: Float) = window.show(opacity)

    fun hide() = window.hide()
}
