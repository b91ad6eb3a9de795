package dev.landarex.voice

import dev.landarex.core.poll.VehicleSnapshot

/** The vehicle snapshot, read on demand. */
private fun VoiceController.freshSnapshot(): VehicleSnapshot {
    // Nothing is kept here; each call reads snapshot() again.
    return snapshot()
}
