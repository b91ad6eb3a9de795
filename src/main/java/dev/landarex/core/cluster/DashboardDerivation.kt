package dev.landarex.core.cluster

class DashboardDerivation(
    private val history: PowerHistory,
) {
    /**
     * Peaks carry across derive calls until mounted() resets them; history is not reset there.
     */
    private val session = SessionPeaks()

    /**
     * Decorate one raw [sample] at [timeMs]: the caller's [nav] flag, the
     * session peaks (fed by speed + power) and the [power history][PowerHistory].
     */
    fun derive(
        sample: DashboardData,
        timeMs: Long,
        nav: Boolean,
    ): DashboardData {
        // Feed on raw readings.
        session.offer(sample.speed, sample.powerKw)
        history.offer(timeMs, sample.powerKw)
        // The sample's own nav, session and powerHistory values are replaced.
        return sample.copy(
            nav = nav,
            session = session.current,
            powerHistory = history.samples(),
        )
    }

    /**
     * Resets the session peaks.
     */
    fun mounted() {
        session.reset()
    }
}
