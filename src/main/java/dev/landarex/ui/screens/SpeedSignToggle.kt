package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

// Bound reference the speed-sign switch writes through.
internal fun speedSignToggle(features: FeaturesViewModel): (Boolean) -> Unit = features::setSpeedSignVisible
