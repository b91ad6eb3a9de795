package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

// Bound reference the widget opacity slider writes through.
internal fun widgetOpacitySetter(features: FeaturesViewModel): (Float) -> Unit = features::setWidgetOpacity
