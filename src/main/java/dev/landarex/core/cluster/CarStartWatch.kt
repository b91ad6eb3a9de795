package dev.landarex.core.cluster

import dev.landarex.core.poll.IgnitionReading

/**
 * Следит за чтениями ключа зажигания и сообщает о пуске машины.
 */
class CarStartWatch {

    /** Последнее опорное чтение. Пишет поток опроса, читает поток экрана. */
    @Volatile
    var last: IgnitionReading? = null
        private set

    /**
     * Переход в «включено» из любого другого состояния (в том числе с самого
     * первого чтения) — это пуск. «Выключено» как самое первое чтение — это
     * стоянка. Неизвестное чтение опору не трогает.
     */
    fun onReading(reading: IgnitionReading): CarStart? {
        // UNKNOWN returns before last is written, so an unknown reading between two ACTIVE
        // readings does not report a second start.
        if (reading == IgnitionReading.UNKNOWN) return null
        val before = last
        last = reading
        return when {
            reading == IgnitionReading.ACTIVE &&
                before != IgnitionReading.ACTIVE -> CarStart.STARTED
            // Only a very first NOT_ACTIVE means parked; a later one just replaces last and
            // returns null.
            reading == IgnitionReading.NOT_ACTIVE &&
                before == null -> CarStart.PARKED
            else -> null
        }
    }
}
