/*
 * Captures a value, a Modifier, a Long and two Ints for one of two composable calls, and replays
 * them when invoked with a Composer and an Int. captured0 holds a String for classId 0 or a
 * nullable Float for classId 1. The cast in each branch therefore only matches the constructor
 * that set that classId.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda4` private constructor(
    val classId: Int,
    val captured0: Any?,
    val captured1: Modifier,
    val captured2: Long,
    val captured3: Int,
    val captured4: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * A null Float is allowed here, and the nullable cast in the second branch of invoke accepts
     * it too.
     */
    constructor(
        captured0: Float?,
        captured2: Long,
        captured1: Modifier,
        captured3: Int,
        captured4: Int,
    ) : this(1, captured0, captured1, captured2, captured3, captured4)

    constructor(
        captured0: String,
        captured1: Modifier,
        captured2: Long,
        captured3: Int,
        captured4: Int,
    ) : this(0, captured0, captured1, captured2, captured3, captured4)

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$lOItEjy9u5kvJrT4hEwjE8VPMXA`(
                    captured0 as String,
                    captured1,
                    captured2,
                    captured3,
                    captured4,
                    composer,
                    changed,
                )
            }

            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // Sends the Long before the Modifier, mirroring this constructor's parameter order
                // rather than the field order.
                `$r8$lambda$vHIsXuG_qk34WNPrQaVAS6RBdco`(
                    captured0 as Float?,
                    captured2,
                    captured1,
                    captured3,
                    captured4,
                    composer,
                    changed,
                )
            }
        }
}
