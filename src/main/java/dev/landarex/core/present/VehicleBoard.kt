package dev.landarex.core.present

/**
 * The board: which cards and fields are shown for what this car has reported, and which are
 * named absent.
 *
 * @param readout the parameters this car has reported
 * @param seen fields already known to show; everything present in [readout] is added to them
 * @param order the cards in the order the user arranged them
 */
class VehicleBoard(
    val readout: VehicleReadout,
    seen: Set<VehicleField>,
    val order: List<VehicleCard> = VehicleCardOrder.DEFAULT,
) {
    /** The fields from the caller plus everything present in [readout]. */
    val seen: Set<VehicleField> = seen + VehicleField.present(readout)

    /** True when any field read from the car shows. */
    val hasAnyCard: Boolean
        get() = VehicleField.entries.any { it.fromCar && shows(it) }

    /** The cards that own a tile in the grid, in order. */
    val visibleCards: List<VehicleCard>
        get() = order.filter { inGrid(it) }

    /**
     * Cards with listed fields that reported nothing, where every listed field is absent from
     * this car.
     */
    val hiddenCards: List<VehicleCard>
        get() = order.filter { card ->
            val members = VehicleField.entries.filter { it.card == card && it.listed }
            // A card with anything reported is never hidden. A card with no listed fields is never
            // hidden either, because all() on an empty list is true.
            !isReported(card) && members.isNotEmpty() && members.all { it.absentFromCar(readout) }
        }

    /** True when [card] shows a field outside the hero - and so owns a tile in the grid. Tyres never do. */
    fun inGrid(card: VehicleCard): Boolean =
        card != VehicleCard.TYRES && VehicleField.entries.any { it.card == card && !it.inHero && shows(it) }

    /** The fields of the visible cards that don't show and are named when absent. */
    val hiddenFields: List<VehicleField>
        get() = visibleCards.flatMap { card ->
            VehicleField.entries.filter { it.card == card && !shows(it) && it.namedWhenAbsent(readout) }
        }


    /** True when [field] is in [seen]. */
    fun shows(field: VehicleField): Boolean = field in seen

    /** True when something of this car has arrived under [card]. */
    fun isReported(card: VehicleCard): Boolean =
        VehicleField.entries.any { it.card == card && shows(it) }

}
