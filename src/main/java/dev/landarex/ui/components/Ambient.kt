package dev.landarex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import dev.landarex.ui.theme.LocalCarMotion

/**
 * True while ambient motion may animate: motion is enabled in [LocalCarMotion] AND the host
 * [androidx.lifecycle.LifecycleOwner] is at least RESUMED.
 */
@Composable
fun rememberAmbient(): Boolean {
    val motion = LocalCarMotion.current
    // Collects the lifecycle state flow into a remembered state, keyed on the flow, so a new
    // lifecycle owner restarts collection.
    val state by LocalLifecycleOwner.current.lifecycle.currentStateFlow.collectAsState()
    // Lifecycle states order DESTROYED, INITIALIZED, CREATED, STARTED, RESUMED, so this holds
    // only at RESUMED; STARTED or lower gives false.
    return motion.enabled && state >= Lifecycle.State.RESUMED
}
