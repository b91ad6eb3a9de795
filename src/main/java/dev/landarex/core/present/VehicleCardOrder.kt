package dev.landarex.core.present

/** The order of the cards: the default one, moving a card, and storing an order as text. */
object VehicleCardOrder {
    /** The cards in their default order. */
    val DEFAULT: List<VehicleCard> = listOf(
        VehicleCard.BODY,
        VehicleCard.CLIMATE, VehicleCard.LIGHTS, VehicleCard.SEATS, VehicleCard.DRIVING, VehicleCard.BATTERY_NOW,
        VehicleCard.LIMITS, VehicleCard.MOTORS, VehicleCard.HISTORY, VehicleCard.TYRES,
    )

    /** [order] with [moved] placed next to [target] - after it when moving later in the list,
     * before it when moving earlier. Unchanged when either card is missing or they are the same. */
    fun move(order: List<VehicleCard>, moved: VehicleCard, target: VehicleCard): List<VehicleCard> {
        val from = order.indexOf(moved)
        val to = order.indexOf(target)
        if (from < 0 || to < 0 || from == to) return order

        val rest = order.filterNot { it == moved }
        // Look up target in rest, since removing moved shifts it. For [A,B,C,D], moving A onto C
        // gives [B,C,D] and 1+1=2, so [B,C,A,D]; moving D onto B gives 1+0=1, so [A,D,B,C].
        val before = rest.indexOf(target) + if (from < to) 1 else 0

        return rest.take(before) + moved + rest.drop(before)
    }

    /** The order as [serialize] writes it: the stored cards first, in their stored order, then the
     * known cards it lacks in default order. Unknown ids and duplicates are dropped; when nothing
     * known remains, [DEFAULT]. */
    fun parse(stored: String?): List<VehicleCard> {
        val known = VehicleCard.entries.associateBy { it.id }
        val remembered = (stored ?: "").split(',')
            .mapNotNull { known[it.trim()] }
            .distinct()

        // A null, empty or wholly unknown stored order falls back to DEFAULT.
        if (remembered.isEmpty()) return DEFAULT

        // Known cards the stored text lacks are appended in default order, so every card appears.
        return remembered + DEFAULT.filterNot { it in remembered }
    }

    fun serialize(order: List<VehicleCard>): String = order.joinToString(",") { it.id }
}
