/*
 * Draws a value pill for the 12 V battery. Its text is chosen from a verdict and a voltage and its
 * colour is passed in, and it skips drawing when the Composer reports that nothing changed.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.res.stringResource

import dev.landarex.R
import dev.landarex.ui.components.ValuePill_JlACSu8

internal class `BatteryScreenKt$AuxCard$1$1`(
    @JvmField val `$verdict`: Verdict,
    @JvmField val `$volts`: Double,
    @JvmField val `$colour`: Long) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        invoke(p1 as Composer, (p2 as Number).toInt())
        return Unit
    }

    fun invoke(composer: Composer, changed: Int) {
        // When the low two bits equal 2 and the composer is skipping, the group is skipped and the
        // previous pill is kept.
        if ((changed and 3) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        // Label picks very low / low / high / healthy from the verdict and the 12 V reading.
        ValuePill_JlACSu8(stringResource(
            when {
                `$verdict` == Verdict.BAD -> R.string.s_battery_12v_very_low
                // The checks run in order, so a BAD verdict beats any voltage. Otherwise 12.4 is
                // low, 14.8 is high, and 12.5 or 14.7 count as healthy.
                `$volts` < 12.5 -> R.string.s_battery_12v_low
                `$volts` > 14.7 -> R.string.s_battery_12v_high
                else -> R.string.s_battery_12v_healthy
            }, composer, 0), `$colour`,
            null, null, 0.0f, composer, 0, 28)
    }
}
