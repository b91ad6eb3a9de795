package dev.landarex.core.derived

import dev.landarex.core.energy.Consumption
import dev.landarex.core.trips.TripSample

/**
 * Consumo medio della sessione viva su una finestra di 10 km.
 *
 * Ignora i campioni con odometro trattenuto e le letture implausibili; un salto
 * o un arretramento dell'odometro riancora la finestra. Raggruppa per id sessione:
 * quando l'id cambia lo stato riparte da zero.
 */
class LiveSessionConsumption {

    /** Anchor della finestra: avanza per restare entro [windowKm] dall'ultimo campione. */
    private var anchorOdometerKm: Double? = null
    private var anchorEnergyKwh: Double? = null
    private var lastOdometerKm: Double? = null
    private var lastEnergyKwh: Double? = null
    var sessionDistanceKm: Double = 0.0
        private set
    private var sessionId: Long? = null

    /** Media kWh/100 km sulla finestra, null se non calcolabile o non accettata. */
    fun kwhPer100(): Double? {
        val startOdo = anchorOdometerKm ?: return null
        val endOdo = lastOdometerKm ?: return null
        val startKwh = anchorEnergyKwh ?: return null
        val endKwh = lastEnergyKwh ?: return null
        val deltaKm = endOdo - startOdo
        val deltaKwh = endKwh - startKwh
        // Zero or negative distance or energy gives null instead of a zero or negative average.
        if (deltaKm <= 0.0 || deltaKwh <= 0.0) return null
        return Consumption.accept(Consumption.per100(deltaKwh, deltaKm))
    }

    /** Registra un campione; un nuovo [sessionId] azzera lo stato. */
    fun onSample(sample: TripSample, sessionId: Long) {
        // A changed id clears everything, including the distance. The first call always resets,
        // since sessionId starts null.
        if (this.sessionId != sessionId) {
            this.sessionId = sessionId
            anchorOdometerKm = null; anchorEnergyKwh = null
            lastOdometerKm = null; lastEnergyKwh = null
            sessionDistanceKm = 0.0
        }
        if (sample.odometerHeld) return
        val odo = sample.odometerKm ?: return
        val energy = sample.lifetimeEnergyKwh ?: return
        if (odo < minPlausibleOdometerKm) return // odometro implausibile
        val last = lastOdometerKm
        // A forward jump over implausibleJumpKm or any backward step restarts the window at this
        // sample and adds nothing to sessionDistanceKm.
        if (last != null && (odo - last > implausibleJumpKm || odo < last)) {
            // salto/retro: ridàncora
            anchorOdometerKm = odo; anchorEnergyKwh = energy
            lastOdometerKm = odo; lastEnergyKwh = energy
            return
        }
        if (anchorOdometerKm == null) {
            // primo campione valido della sessione
            anchorOdometerKm = odo; anchorEnergyKwh = energy
        }
        // Only accepted forward steps add distance. The first valid sample adds nothing.
        if (last != null) sessionDistanceKm += odo - last
        lastOdometerKm = odo; lastEnergyKwh = energy
        val anchor = anchorOdometerKm!!
        // Slides the anchor odometer to stay at most windowKm behind the last sample. For example,
        // anchor 0 and odo 12.5 give anchor 2.5. The anchor energy is interpolated linearly.
        if (odo - anchor > windowKm) {
            val anchorKwh = anchorEnergyKwh!!
            anchorEnergyKwh = anchorKwh + (energy - anchorKwh) * (odo - windowKm - anchor) / (odo - anchor)
            anchorOdometerKm = odo - windowKm
        }
    }

    private companion object {
        const val minPlausibleOdometerKm = 1.0  // sotto questo valore l'odometro è implausibile
        const val implausibleJumpKm = 100.0     // salto massimo plausibile tra due campioni
        const val windowKm = 10.0               // ampiezza della finestra della media
    }
}
