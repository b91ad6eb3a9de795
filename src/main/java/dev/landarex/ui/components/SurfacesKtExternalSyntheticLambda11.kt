/*
 * Holds a Long and a Float and, when called with a DrawScope, forwards them to one of four
 * functions chosen by classId. Each callee gets the Float first, then the Long, then the scope.
 */
package dev.landarex.ui.components

import androidx.compose.ui.graphics.drawscope.DrawScope
import dev.landarex.ui.screens.`$r8$lambda$NfuddK1Yp64bFDwLN4d_rnXL_l8`
import dev.landarex.ui.screens.`$r8$lambda$otdLdRkrlN0Tgaudk_yQbUFdR80`
import dev.landarex.ui.screens.`$r8$lambda$z9BBYqqSocG8TWhEnByXSA19E8M`

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda11` private constructor(
    val classId: Int,
    val captured0: Long,
    val captured1: Float,
) : Function1<Any?, Any?> {
    /**
     * The two-argument constructor pins classId to 0, but this one accepts any classId. Values 1
     * and 2 pick their own branches, and every value other than 0, 1 and 2 falls to the last one.
     */
    constructor(
        captured1: Float,
        classId: Int,
        captured0: Long,
    ) : this(classId, captured0, captured1)

    constructor(
        captured0: Long,
        captured1: Float,
    ) : this(0, captured0, captured1)

    override fun invoke(p1: Any?): Any? {
        val scope = p1 as DrawScope
        return when (classId) {
            0 -> `$r8$lambda$4RoaipDXqwBcvkNbWop5zQswHRY`(captured1, captured0, scope)
            1 -> `$r8$lambda$otdLdRkrlN0Tgaudk_yQbUFdR80`(captured1, captured0, scope)
            2 -> `$r8$lambda$NfuddK1Yp64bFDwLN4d_rnXL_l8`(captured1, captured0, scope)
            else -> `$r8$lambda$z9BBYqqSocG8TWhEnByXSA19E8M`(captured1, captured0, scope)
        }
    }
}
