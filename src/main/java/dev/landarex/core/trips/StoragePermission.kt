package dev.landarex.core.trips

/**
 * Decides how the storage permission is requested, so that the dialog's button label and the button's action are
 * both read from [routeFor] and cannot disagree.
 */
object StoragePermission {

    /** Whether the route goes through the system's permission prompt rather than the app settings. */
    fun asksTheSystem(route: PermissionRoute): Boolean = route != PermissionRoute.OPEN_APP_SETTINGS

    /**
     * The order matters. A first request asks plainly whatever showRationale says, and the app
     * settings are chosen only after asking when no rationale is offered.
     */
    fun routeFor(everAsked: Boolean, showRationale: Boolean): PermissionRoute = when {
        // Never asked yet: ask plainly.
        !everAsked -> PermissionRoute.ASK
        // The system would show the prompt again: ask with a reason.
        showRationale -> PermissionRoute.ASK_AGAIN_WITH_REASON
        // Blocked: only the app settings can grant it now.
        else -> PermissionRoute.OPEN_APP_SETTINGS
    }
}
