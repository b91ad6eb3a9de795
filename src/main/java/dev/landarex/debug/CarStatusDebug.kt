package dev.landarex.debug

import androidx.compose.runtime.Composable

/**
 * Debug card for the car status sharing; this build's card shows nothing.
 */
object CarStatusDebug {
    @Composable
    fun Card() {
    }
}
