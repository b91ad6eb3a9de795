package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

// Bound reference used by the cluster notice's dismiss action.
internal fun clusterNoticeDismiss(features: FeaturesViewModel): () -> Unit = features::dismissClusterNotice
