package dev.landarex.ui.screens

// classId selects which of the two value lambdas is called.
class ChargingScreenLambda7(
    private val classId: Int,
    private val pair: Pair<*, *>,
) : Function1<Double, Any?> {
    override fun invoke(p1: Double): Any? =
        when (classId) {
            // Only 0 picks chargingLambdaC; every other classId, negatives included, uses
            // chargingLambdaI.
            0 -> chargingLambdaC(pair, p1)
            else -> chargingLambdaI(pair, p1)
        }
}
