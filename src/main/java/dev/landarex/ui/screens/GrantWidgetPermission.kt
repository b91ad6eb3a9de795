package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

// Bound reference for granting the widget permission.
internal fun grantWidgetPermission(features: FeaturesViewModel): () -> Unit = features::grantWidgetPermission
