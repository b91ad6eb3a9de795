/*
 * Filters charging sessions by charge type, with each entry holding a string resource id for its
 * label.
 */
package dev.landarex.ui.screens

import dev.landarex.R
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession

internal enum class TypeFilter(val label: Int) {
    ALL(R.string.s_trips_type_all),
    AC(R.string.s_charging_ac),
    DC(R.string.s_charging_dc);

    fun admits(session: ChargingSession): Boolean =
        when (this) {
            // ALL accepts every session, whatever its type.
            ALL -> true
            AC -> session.type == ChargeType.AC
            DC -> session.type == ChargeType.DC
        }
}
