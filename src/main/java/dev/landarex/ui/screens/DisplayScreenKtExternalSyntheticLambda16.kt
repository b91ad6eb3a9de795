/*
 * Adapts a Float-taking callback into a call on one of two targets, passing along a stored
 * function and two stored Ints. Id 0 goes to the DisplayScreenKt body, and any other id goes to
 * DashboardFitScreenKt.
 */
package dev.landarex.ui.screens

// Shared holder for several captured lambdas; the class id picks which body runs.
class `DisplayScreenKt$$ExternalSyntheticLambda16` : Function1<Any?, Any?> {
    @JvmField
    val `$r8$classId`: Int
    @JvmField
    val `f$0`: Function1<*, *>?
    @JvmField
    val `f$1`: Int
    @JvmField
    val `f$2`: Int

    /**
     * The parameter order differs from the field order: `first` and `second` become `f$1` and
     * `f$2`, while `function` becomes `f$0`.
     */
    constructor(first: Int, second: Int, classId: Int, function: Function1<*, *>?) {
        `$r8$classId` = classId
        `f$0` = function
        `f$1` = first
        `f$2` = second
    }

    override fun invoke(value: Any?): Any? {
        // This is a non-null cast, so a null or non-Float argument throws before any target runs.
        val floatValue = value as Float
        return when (`$r8$classId`) {
            0 -> DisplayScreenKt.`$r8$lambda$zCITEjWo_RmxIyA_BNQ2an7qjZo`(`f$0`, `f$1`, `f$2`, floatValue)
            else -> DashboardFitScreenKt.`$r8$lambda$57srA7Ztm_GckATHkd7ycM5BBBs`(`f$0`, `f$1`, `f$2`, floatValue)
        }
    }
}
