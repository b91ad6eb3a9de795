/*
 * Checks that AmapMessageBuilder.guiding turns a guidance snapshot into typed extras. The
 * manoeuvre becomes an icon, the distance becomes the remaining segment distance, and a roundabout
 * manoeuvre also becomes an exit number.
 */
package dev.landarex.core.hud

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AmapMessageBuilderTest {

    /**
     * Returns the value of the first integer extra with the given key, or null when there is none.
     */
    private fun List<AmapExtra>.int(key: String): Int? =
        filterIsInstance<AmapExtra.IntExtra>().firstOrNull { it.key == key }?.value

    @Test
    fun aManoeuvreIsPushedAsItsIconAndARoundaboutExitAsItsNumber() {
        val slightRight = AmapMessageBuilder.guiding(
            GuidanceSnapshot(active = true, manoeuvre = Manoeuvre.SLIGHT_RIGHT, distanceMetres = 300),
        )
        assertEquals(AmapIcons.SLIGHT_RIGHT, slightRight.int("NEW_ICON"))
        assertEquals(300, slightRight.int("SEG_REMAIN_DIS"))
        assertNull(slightRight.int("ROUNG_ABOUT_NUM"))

        // Manoeuvre 27 is the third exit of a right-hand-traffic roundabout.
        val roundabout = AmapMessageBuilder.guiding(GuidanceSnapshot(active = true, manoeuvre = 27))
        assertEquals(AmapIcons.ROUNDABOUT_ENTER, roundabout.int("NEW_ICON"))
        assertEquals(3, roundabout.int("ROUNG_ABOUT_NUM"))
    }
}
