/*
 * Captures a String, a Modifier and two Ints and, when invoked with a Composer and an Int, passes
 * all of them in the same order to one of three functions. The constructor is public and takes
 * classId last, so any Int is accepted: 0 and 1 choose their own callees and every other value
 * chooses the third.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Merged lambda class: [classId] selects which lambda body [invoke] runs.
@Suppress("PrivateClassMemberNamingConvention", "ClassNaming")
class `SurfacesKt$$ExternalSyntheticLambda6`(
    val captured0: String,
    val captured1: Modifier,
    val captured2: Int,
    val captured3: Int,
    val classId: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * A p1 that is not a Composer, or a p2 that is not an Int, throws ClassCastException.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
    ): Any? =
        when (classId) {
            0 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$X4vmR9MmqN2l0lVge8ZBscd_Tv0`(
                    captured0,
                    captured1,
                    captured2,
                    captured3,
                    composer,
                    changed,
                )
            }

            // Differs from the other branches only in the function called; the arguments and their
            // casts are identical.
            1 -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$x7_UCSCWtQo5evj_IK4WNgo_Wbc`(
                    captured0,
                    captured1,
                    captured2,
                    captured3,
                    composer,
                    changed,
                )
            }

            else -> {
                val composer = p1 as Composer
                val changed = p2 as Int
                `$r8$lambda$fgqJeeyt_BNzupH2lW7RWIjAvlg`(
                    captured0,
                    captured1,
                    captured2,
                    captured3,
                    composer,
                    changed,
                )
            }
        }
}
