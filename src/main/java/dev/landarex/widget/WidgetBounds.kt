package dev.landarex.widget

import dev.landarex.core.translate.PxRect
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds the overlay element's current measured rects. Each [publish] replaces the previous list;
 * observers collect [rects].
 */
class WidgetBounds {
    private val _rects = MutableStateFlow<List<PxRect>>(emptyList())
    val rects: StateFlow<List<PxRect>> = _rects.asStateFlow()

    fun publish(rects: List<PxRect>) {
        // StateFlow drops a value equal to the current one, so publishing an identical list does
        // not notify collectors.
        _rects.value = rects
    }
}
