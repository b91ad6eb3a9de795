/*
 * Holds the arguments for one of two composables and replays them when invoked with a Composer and
 * an Int. The public constructors set classId, so callers cannot pair a classId with the wrong
 * argument shapes.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

import dev.landarex.core.present.TripDay
import dev.landarex.ui.screens.OnboardingPartsKt

class TripsListKtExternalSyntheticLambda7 private constructor(
    val classId: Int,
    val subject: Any?,
    val firstFlag: Boolean,
    val text: String?,
    val secondFlag: Boolean,
    val onClick: Function0<*>?,
    val modifier: Modifier?,
    val changed: Int,
    val defaults: Int,
) : Function2<Any?, Any?, Any?> {

    /**
     * Sets classId 0 and keeps the day in subject, which branch 0 casts back to TripDay?.
     */
    constructor(day: TripDay?, z: Boolean, s: String?, z1: Boolean, function: Function0<*>?,
            modifier: Modifier?, i: Int, i1: Int) : this(0, day, z, s, z1, function, modifier, i, i1)

    /**
     * Stores s1 as subject and s as text. Branch 1 passes text and then subject, so
     * OnboardingPartsKt receives s then s1, in the order they were given here.
     */
    constructor(s: String?, s1: String?, z: Boolean, z1: Boolean, function: Function0<*>?,
            modifier: Modifier?, i: Int, i1: Int) : this(1, s1, z, s, z1, function, modifier, i, i1)

    // Restarts the composable selected by classId with the captured arguments.
    override fun invoke(o: Any?, o1: Any?): Any? {
        return when (classId) {
            0 -> {
                val composer = o as Composer
                val force = o1 as Int
                TripsListKt.`$r8$lambda$BmibYbhhiVJVf3QYWFJCAADP2D8`(subject as TripDay?, firstFlag, text, secondFlag,
                    onClick, modifier, changed, defaults, composer, force)
            }
            else -> {
                val composer = o as Composer
                val force = o1 as Int
                OnboardingPartsKt.`$r8$lambda$Kp_m1oOKQQTPhn4k0eWVLIAHaLk`(text, subject as String?, firstFlag,
                    secondFlag, onClick, modifier, changed, defaults, composer, force)
            }
        }
    }
}
