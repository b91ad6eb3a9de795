/*
 * Stores nine values for a composable call and forwards them, with the Composer and Int given to
 * invoke, to one of two functions picked by classId. The constructor is public and takes classId
 * last, so any Int is accepted: 0 selects the first callee and every other value selects the
 * second.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda20`(
    val captured0: Modifier,
    val captured1: Shape,
    val captured2: Long,
    val captured3: Long,
    val captured4: Color?,
    val captured5: Function0<*>,
    val captured6: Function2<*, *, *>,
    val captured7: Int,
    val captured8: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * p1 must be a Composer and p2 an Int; any other type throws ClassCastException before either
     * callee runs.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$1_NhhQFaVyYgg8W6kntCqKfISyA`(
                    captured0,
                    captured1,
                    captured2,
                    captured3,
                    captured4,
                    captured5,
                    captured6,
                    captured7,
                    captured8,
                    composer,
                    changed,
                )
            }

            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // Receives exactly the same argument list as the first branch. This includes
                // captured4, the nullable Color, which is passed through without a null check.
                `$r8$lambda$pmBmYAT3QiZHvRfpmekwjNv5WLM`(
                    captured0,
                    captured1,
                    captured2,
                    captured3,
                    captured4,
                    captured5,
                    captured6,
                    captured7,
                    captured8,
                    composer,
                    changed,
                )
            }
        }
}
