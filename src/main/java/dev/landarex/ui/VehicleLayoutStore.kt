package dev.landarex.ui

import android.content.Context
import android.content.SharedPreferences
import dev.landarex.core.present.VehicleCard
import dev.landarex.core.present.VehicleCardOrder
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Persists the vehicle screen's card order in the app's private preferences.
 */
class VehicleLayoutStore(context: Context) {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * The stored order is read only once, at construction.
     */
    private val _order = MutableStateFlow(VehicleCardOrder.parse(prefs.getString(KEY_ORDER, null)))

    /** The current arrangement, in display order. */
    val order: StateFlow<List<VehicleCard>> = _order.asStateFlow()

    /**
     * The hint shows until the first move that actually changes the order.
     */
    private val _showOrderHint = MutableStateFlow(!prefs.getBoolean(KEY_HINT_SEEN, false))

    /** Whether to show the card-order hint. */
    val showOrderHint: StateFlow<Boolean> = _showOrderHint.asStateFlow()

    /** Move [moved] to [target], then remember the arrangement. */
    fun move(moved: VehicleCard, target: VehicleCard) {
        val next = VehicleCardOrder.move(_order.value, moved, target)
        // A move that leaves the order unchanged writes nothing and keeps the hint.
        if (next == _order.value) return
        _order.value = next
        _showOrderHint.value = false
        // apply() writes in the background; the flows above already hold the new state.
        prefs.edit()
            .putString(KEY_ORDER, VehicleCardOrder.serialize(next))
            .putBoolean(KEY_HINT_SEEN, true)
            .apply()
    }

    private companion object {
        const val FILE = "vehicle_layout"
        const val KEY_ORDER = "card_order"
        const val KEY_HINT_SEEN = "order_hint_seen"
    }
}
