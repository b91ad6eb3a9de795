/*
 * Wraps one of two composable calls as a two-argument function object, so that the captured values
 * can be stored and later replayed with a Composer and an Int. Each public constructor fixes the
 * branch by passing its own classId to the private one. invoke then casts the stored values back
 * to the types that constructor accepted before forwarding them.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.ui.screens.trips.`$r8$lambda$4ZaPDOzrBaRda9jHv4_TwN8DAIw`

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda10` private constructor(
    val classId: Int,
    val captured0: Long,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Int,
) : Function2<Any?, Any?, Any?> {
    constructor(
        captured0: Long,
        captured1: Modifier,
        captured2: Function3<*, *, *, *>,
        captured3: Int,
    ) : this(0, captured0, captured1, captured2, captured3)

    /**
     * Takes the two strings, the Int and the Long in a different order from the fields. The second
     * branch of invoke restores the callee's order: both strings, then the Long, then the Int.
     */
    constructor(
        captured1: String,
        captured3: Int,
        captured0: Long,
        captured2: String,
    ) : this(1, captured0, captured1, captured2, captured3)

    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$EjFMrSVIoaiuez3P1OSvrLPPJOg`(
                    captured0,
                    captured1 as Modifier,
                    captured2 as Function3<*, *, *, *>,
                    captured3,
                    composer,
                    changed,
                )
            }

            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$4ZaPDOzrBaRda9jHv4_TwN8DAIw`(
                    captured1 as String,
                    captured2 as String,
                    captured0,
                    captured3,
                    composer,
                    changed,
                )
            }
        }
}
