/*
 * Checks that a dashboard palette is kept in one stored form and checks the recent-colours list.
 * Also checks the clamping of each scale kind and of the map scale.
 */
package dev.landarex.core.cluster

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DashColoursAndScalesTest {

    @Test
    fun aPaletteIsKeptInOneFormAndABadColourLeavesItUnchanged() {
        val palette = DashPalette.of("3b82f6", " #e5e7eb", "#0B0F14", "#ffffff")!!
        assertEquals(DashPalette("#3B82F6", "#E5E7EB", "#0B0F14", "#FFFFFF"), palette)
        // A colour with five hex digits is rejected, so with() returns the palette unchanged.
        assertEquals(palette, palette.with(PaletteRole.TEXT, "#12345"))
        assertNull(DashPalette.of("#3B82F6", "blue", "#000000", "#FFFFFF"))
        // The result lists 222222 first, then 111111 once and then 333333, so no colour appears
        // twice.
        assertEquals(listOf("#222222", "#111111", "#333333"), RecentColours.after(listOf("#333333", "#111111"), listOf("#111111", "#222222")))
    }

    @Test
    fun scalesAreClampedToTheirRangesAndTheMapScaleSnapsToItsStep() {
        assertEquals(300, ScaleKind.SPEED.clamp(400))
        assertEquals(5, ScaleKind.REGEN.clamp(1))
        // 72 comes back as 70, so the map scale snaps to its step, and 200 is held at the top of
        // 150.
        assertEquals(70, DashboardMapScale.clamp(72))
        assertEquals(150, DashboardMapScale.clamp(200))
        // A 720-pixel short side at 100 per cent gives 320 dpi.
        assertEquals(320, DashboardMapScale.densityDpi(1920, 720, 100))
    }
}
