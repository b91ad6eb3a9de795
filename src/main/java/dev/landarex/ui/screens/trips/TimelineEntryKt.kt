@file:JvmName("TimelineEntryKt")

package dev.landarex.ui.screens.trips

import dev.landarex.core.present.TripDay

/** Every trip and parked session of the day merged into one timeline, most recent first. */
fun TripDay.timeline(): List<TimelineEntry> =
    (trips.map { TimelineEntry.Drive(it) } + parked.map { TimelineEntry.Parked(it) })
        .sortedByDescending { it.startMillis }
