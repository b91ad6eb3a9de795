package dev.landarex.core.cluster

/**
 * Подгонка видимой области на приборке: размер и положение в процентах
 * и масштаб содержимого. По умолчанию — вся панель, по центру, без масштаба.
 */
data class ClusterCalibration(
    val widthPercent: Int = FULL,
    val heightPercent: Int = FULL,
    val xPercent: Int = CENTRE,
    val yPercent: Int = CENTRE,
    /** Масштаб содержимого в процентах. 100 — как на холсте. */
    val contentScalePercent: Int = NATIVE_SCALE,
) {
    /**
     * Size is kept to 20..100, position to 0..100 and scale to 50..150. For example, width 10
     * becomes 20 and scale 200 becomes 150.
     */
    fun clamped(): ClusterCalibration = ClusterCalibration(
        widthPercent.coerceIn(MIN_SIZE, FULL),
        heightPercent.coerceIn(MIN_SIZE, FULL),
        xPercent.coerceIn(MIN_POSITION, MAX_POSITION),
        yPercent.coerceIn(MIN_POSITION, MAX_POSITION),
        contentScalePercent.coerceIn(MIN_SCALE, MAX_SCALE),
    )

    /** Захват во весь дисплей. */
    val isFullPanel: Boolean get() = widthPercent >= FULL && heightPercent >= FULL

    /**
     * Exact match only, so 99 or 101 already count as scaled content.
     */
    val isNativeScale: Boolean get() = contentScalePercent == NATIVE_SCALE

    companion object {
        const val FULL = 100
        const val CENTRE = 50
        const val MIN_SIZE = 20
        const val MIN_POSITION = 0
        const val MAX_POSITION = 100
        const val MIN_SCALE = 50
        const val MAX_SCALE = 150
        const val NATIVE_SCALE = 100

        /** Мини-зона у правого края панели. */
        val MINI_ZONE_RIGHT_THIRD = ClusterCalibration(
            widthPercent = 32,
            heightPercent = 92,
            xPercent = 100,
            yPercent = 6,
            contentScalePercent = 90,
        )
    }
}
