package dev.landarex.core.cluster

/**
 * Which composition a built-in dashboard renders as, derived from the panel band.
 *
 * [PanelBand.WHOLE_BAND] gives the whole area to the panel; any other band keeps the car rows
 * alongside it.
 */
enum class DashboardSurface {
    /** The car rows are shown alongside the panel. */
    WITH_CAR_ROWS,

    /** The panel owns the area. */
    FULL_CLUSTER,
    ;

    companion object {
        /**
         * Only WHOLE_BAND gives FULL_CLUSTER. Every other band falls to the else and keeps the car
         * rows.
         */
        fun of(band: PanelBand): DashboardSurface =
            if (band == PanelBand.WHOLE_BAND) FULL_CLUSTER else WITH_CAR_ROWS
    }
}
