/*
 * Wraps one of AssistantController's numbered lambda methods as a plain zero-argument function.
 * Each instance holds a controller and an id, and every invoke() runs the matching method on that
 * controller and returns its result.
 */
package dev.landarex.assistant

/** Dispatches `invoke()` back to [AssistantController]'s lambda bodies. */
class AssistantControllerDispatch(
    private val controller: AssistantController,
    private val classId: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        // Ids 0 through 18 each pick the method with the same number. Any other id, whether 19 or
        // out of range such as -1 or 25, falls through to lambda19.
        return when (classId) {
            0 -> with(controller) { lambda0() }
            1 -> with(controller) { lambda1() }
            2 -> with(controller) { lambda2() }
            3 -> with(controller) { lambda3() }
            4 -> with(controller) { lambda4() }
            5 -> with(controller) { lambda5() }
            6 -> with(controller) { lambda6() }
            7 -> with(controller) { lambda7() }
            8 -> with(controller) { lambda8() }
            9 -> with(controller) { lambda9() }
            10 -> with(controller) { lambda10() }
            11 -> with(controller) { lambda11() }
            12 -> with(controller) { lambda12() }
            13 -> with(controller) { lambda13() }
            14 -> with(controller) { lambda14() }
            15 -> with(controller) { lambda15() }
            16 -> with(controller) { lambda16() }
            17 -> with(controller) { lambda17() }
            18 -> with(controller) { lambda18() }
            else -> with(controller) { lambda19() }
        }
    }
}
