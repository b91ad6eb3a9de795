/*
 * Captures the arguments of one of four composable calls and replays them when invoked with a
 * Composer and an Int. Every variant keeps a Long in captured1, a String in captured4 and two Ints
 * in captured5 and captured6. captured0, captured2 and captured3 change type with classId. Each
 * public constructor sets its own classId and lists its parameters in the order its callee
 * expects, so invoke only has to cast the fields and put them back in that order.
 */
package dev.landarex.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import dev.landarex.core.present.Shown
import dev.landarex.ui.screens.`$r8$lambda$zxVwDmOKyuSz_S6m4VpFEemBIzg`
import dev.landarex.ui.screens.trips.`$r8$lambda$SPxB8eQtANfQGxNXtdp4GFUH0RY`

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda5` private constructor(
    val classId: Int,
    val captured0: Any?,
    val captured1: Long,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: String,
    val captured5: Int,
    val captured6: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * classId 3 has no branch of its own and is handled by the else branch. All three Double
     * values may be null, and the nullable casts there accept that.
     */
    constructor(
        captured1: Long,
        captured4: String,
        captured0: Double?,
        captured5: Int,
        captured2: Double?,
        captured3: Double?,
        captured6: Int,
    ) : this(3, captured0, captured1, captured2, captured3, captured4, captured5, captured6)

    /**
     * Stores a RowScope in captured0 and a Shown in captured2. The callee receives the RowScope as
     * its first argument.
     */
    constructor(
        captured0: RowScope,
        captured3: ImageVector,
        captured4: String,
        captured2: Shown,
        captured1: Long,
        captured5: Int,
        captured6: Int,
    ) : this(2, captured0, captured1, captured2, captured3, captured4, captured5, captured6)

    /**
     * Shares the Modifier in captured2 with the classId 0 variant, but keeps a no-argument
     * function in captured0 instead of a list.
     */
    constructor(
        captured4: String,
        captured1: Long,
        captured3: ImageVector,
        captured0: Function0<*>,
        captured2: Modifier,
        captured5: Int,
        captured6: Int,
    ) : this(1, captured0, captured1, captured2, captured3, captured4, captured5, captured6)

    constructor(
        captured0: List<*>,
        captured1: Long,
        captured2: Modifier,
        captured3: ImageVector,
        captured4: String,
        captured5: Int,
        captured6: Int,
    ) : this(0, captured0, captured1, captured2, captured3, captured4, captured5, captured6)

    /**
     * Casting a field to a type other than the one its constructor stored throws
     * ClassCastException. classId and the field types must therefore stay in step, and a changed
     * constructor needs its matching branch changed too.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$PsvP8xMls0mCDH10eL6rX9AgKGI`(
                    captured0 as List<*>,
                    captured1,
                    captured2 as Modifier,
                    captured3 as ImageVector,
                    captured4,
                    captured5,
                    captured6,
                    composer,
                    changed,
                )
            }

            1 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                // Leads with the String and passes the function after the ImageVector, following
                // the classId 1 constructor's parameter order.
                `$r8$lambda$0OtOT2Hg8xMF0yblfQliY6BSOvc`(
                    captured4,
                    captured1,
                    captured3 as ImageVector,
                    captured0 as Function0<*>,
                    captured2 as Modifier,
                    captured5,
                    captured6,
                    composer,
                    changed,
                )
            }

            2 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$zxVwDmOKyuSz_S6m4VpFEemBIzg`(
                    captured0 as RowScope,
                    captured3 as ImageVector,
                    captured4,
                    captured2 as Shown,
                    captured1,
                    captured5,
                    captured6,
                    composer,
                    changed,
                )
            }

            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$SPxB8eQtANfQGxNXtdp4GFUH0RY`(
                    captured1,
                    captured4,
                    captured0 as Double?,
                    captured5,
                    captured2 as Double?,
                    captured3 as Double?,
                    captured6,
                    composer,
                    changed,
                )
            }
        }
}
