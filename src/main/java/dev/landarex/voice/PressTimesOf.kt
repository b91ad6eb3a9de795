package dev.landarex.voice

import android.view.KeyEvent
import dev.landarex.core.voice.PressTimes

/** The press times a wheel key carries: the key event's own time, on the uptime clock. */
fun pressTimesOf(event: KeyEvent): PressTimes = PressTimes(keyEventAt = event.eventTime)
