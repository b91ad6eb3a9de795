package dev.landarex.ui.screens

import dev.landarex.core.derived.HealthReading

import java.util.Comparator

// Orders health readings by their timestamp, oldest first
class HealthReadingAtMillisComparator : Comparator<HealthReading> {
    override fun compare(a: HealthReading, b: HealthReading): Int {
        // compareValues returns only the sign, so large timestamps cannot overflow the Int result.
        return compareValues(a.atMillis, b.atMillis)
    }
}
