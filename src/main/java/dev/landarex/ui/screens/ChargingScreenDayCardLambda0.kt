package dev.landarex.ui.screens

import dev.landarex.core.charging.ChargingSession

// classId selects which of the four session actions of the day card is called.
class ChargingScreenDayCardLambda0(
    private val onAction: Function1<ChargingSession, Unit>,
    private val session: ChargingSession,
    private val classId: Int,
) : Function0<Unit> {
    /**
     * Classes 0 to 2 pick actions A to C; any other classId, negatives included, runs action D.
     */
    override fun invoke() =
        when (classId) {
            0 -> dayCardLambdaA(onAction, session)
            1 -> dayCardLambdaB(onAction, session)
            2 -> dayCardLambdaC(onAction, session)
            else -> dayCardLambdaD(onAction, session)
        }
}
