package dev.landarex.core.present

/**
 * The Home hero's quiet context line: either a vehicle alert or an open item.
 */
sealed interface HeroChip {
    /**
     * Each chip carries exactly one payload, either an alert or an open item.
     */
    data class Alert(val alert: VehicleAlert) : HeroChip
    data class Open(val item: OpenItem) : HeroChip
}
