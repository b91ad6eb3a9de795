/*
 * Captures the arguments of one of two composable calls that share a Modifier, a Float and two
 * Ints, and replays them when invoked with a Composer and an Int. captured0 is untyped because it
 * holds a LiveStatus for classId 0 but a three-argument function for classId 1. The constructor
 * that stored it decides which cast in invoke succeeds.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.LiveStatus
import dev.landarex.ui.screens.`$r8$lambda$SZCc_6kJZv5_48argVcceDHjR2E`

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda15` private constructor(
    val classId: Int,
    val captured0: Any?,
    val captured1: Modifier,
    val captured2: Float,
    val captured3: Int,
    val captured4: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Sets classId 1. The function argument is stored in captured0 and later passed third, after
     * the Modifier and the Float, matching this constructor's parameter order.
     */
    constructor(
        captured1: Modifier,
        captured2: Float,
        captured0: Function3<*, *, *, *>,
        captured3: Int,
        captured4: Int,
    ) : this(1, captured0, captured1, captured2, captured3, captured4)

    constructor(
        captured0: LiveStatus,
        captured1: Modifier,
        captured2: Float,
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
                // Passes the LiveStatus first, ahead of the Modifier, unlike the other branch.
                `$r8$lambda$kwYwP9CReUgPEafj7i9hmZNJju0`(
                    captured0 as LiveStatus,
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
                `$r8$lambda$SZCc_6kJZv5_48argVcceDHjR2E`(
                    captured1,
                    captured2,
                    captured0 as Function3<*, *, *, *>,
                    captured3,
                    captured4,
                    composer,
                    changed,
                )
            }
        }
}
