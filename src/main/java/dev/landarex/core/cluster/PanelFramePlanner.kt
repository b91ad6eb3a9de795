package dev.landarex.core.cluster

/**
 * Pure planning of the register writes that open and restore the panel frame.
 */
object PanelFramePlanner {

    /**
     * The writes that open the frame: the centre zone is set for a map, then the left card is hidden
     * through the menu register if its status can be read ([menuStatus] not `null`), otherwise
     * cleared directly.
     */
    fun openPlan(menuStatus: Int?): List<PanelStep> = buildList {
        // The centre-zone write is always planned, and always as the first step.
        add(
            PanelStep(
                register = PanelRegister.CENTRE_ZONE,
                value = 2,
                why = "the panel ignores projected content unless its own state says a map belongs in the centre zone",
            ),
        )

        // Exactly one of the two left-card writes is planned, chosen by whether the menu status
        // could be read.
        if (menuStatus != null) {
            add(
                PanelStep(
                    register = PanelRegister.MENU_SETTING,
                    value = 2,
                    why = "the menu register answers here, so hiding the side cards takes the left card off by itself and gives it back for the firmware's own 15 s window",
                ),
            )
        } else {
            add(
                PanelStep(
                    register = PanelRegister.LEFT_ZONE,
                    value = 1,
                    why = "the menu status cannot be read on this car, so the left card has to be cleared directly",
                ),
            )
        }
    }

    /**
     * Restores every changed register to its stock value. The centre zone is only restored if it
     * still holds the value we wrote, so a frame the driver chose meanwhile is left alone.
     */
    fun restorePlan(marker: PanelFrameMarker, centreZoneNow: Int?): List<PanelStep> = buildList {
        // Every register except the centre zone is restored unconditionally, in the order the
        // changes were recorded.
        for (changed in marker.changes.filterNot { it.register == PanelRegister.CENTRE_ZONE }) {
            add(
                PanelStep(
                    register = changed.register,
                    value = changed.stockValue,
                    why = "restoring ${changed.register.what} to the value this car had before we touched it",
                ),
            )
        }

        val centre = marker.changes.firstOrNull { it.register == PanelRegister.CENTRE_ZONE }
        // A null current value never matches, so an unread centre zone is left as it is rather
        // than restored.
        if (centre != null && centreZoneNow == centre.writtenValue) {
            add(
                PanelStep(
                    register = PanelRegister.CENTRE_ZONE,
                    value = centre.stockValue,
                    why = "the centre zone still holds our value, so the driver has not chosen a different frame in the meantime",
                ),
            )
        }
    }

    /**
     * Whether the centre zone still holds the value we wrote to it.
     */
    fun frameStillOurs(marker: PanelFrameMarker, centreZoneNow: Int?): Boolean {
        // Without a recorded centre-zone write the frame is never ours.
        val ours = marker.valueWrittenTo(PanelRegister.CENTRE_ZONE) ?: return false
        return centreZoneNow == ours
    }

    /**
     * System property whose value "1" marks a platformized build.
     */
    const val PLATFORMIZED_PROPERTY = "ro.build.ui_platformized"

    /**
     * Surrounding whitespace is ignored, so " 1\n" counts; null or any other value is false.
     */
    fun isPlatformized(property: String?): Boolean = property?.trim() == "1"
}
