/*
 * Checks three parts of the translation overlay. OverlayLookup looks for a car's English text in
 * the Armenian dictionary before the Russian one. OverlayLayout keeps a translation at the label's
 * own size when it fits, and HarvestFilter tells personal text from labels. A fake TextMeasure
 * keeps every width easy to compute.
 */
package dev.landarex.core.translate

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class OverlayTextTest {
    /** Every character is half the text size wide. */
    private val measure = object : TextMeasure {
        override fun width(text: String, textSizePx: Float) = text.length * textSizePx * 0.5f
        override fun lineHeight(textSizePx: Float) = textSizePx * 1.2f
        override fun ascent(textSizePx: Float) = textSizePx * 0.8f
    }

    @Test
    fun aCarTextIsFoundInTheChosenLanguageFirstThenRussian() {
        val russian = Dictionary.of(1, 0L, mapOf("Air conditioning" to "Кондиционер", "Seat" to "Сиденье"))
        val armenian = Dictionary.of(1, 0L, mapOf("Seat" to "Նստատեղ"))

        val seat = OverlayLookup.find("Seat", russian, armenian)!!
        assertEquals("Նստատեղ", seat.text)
        assertTrue(seat.armenian)
        // Not in the Armenian table, and written in another case: the Russian entry answers.
        val air = OverlayLookup.find("AIR CONDITIONING", russian, armenian)!!
        assertEquals("Кондиционер", air.text)
        assertFalse(air.armenian)
        // With no Armenian dictionary and no Russian entry, the lookup returns null.
        assertNull(OverlayLookup.find("Unknown", russian, null))
    }

    @Test
    fun aTranslationThatFitsIsLaidOutAtTheLabelsOwnSize() {
        val screen = PxRect(0, 0, 1000, 600)
        val spec = OverlayLabelSpec(
            bounds = PxRect(100, 100, 300, 124), container = PxRect(50, 80, 600, 160),
            english = "Seat", russian = "Сиденье", textSizePx = 20f,
        )
        // At 20 px the seven characters of the Russian text measure 7 × 20 × 0.5 = 70 px. That is
        // inside the label's 200 px width, so no shrinking or wrapping is needed.
        val layout = OverlayLayout.layout(listOf(spec), emptyList(), screen, measure).single()

        assertEquals(LayoutFit.ORIGINAL, layout.fit)
        assertEquals(20f, layout.textSizePx)
        assertEquals(listOf("Сиденье"), layout.lines.map { it.text })
        assertTrue(layout.drawn)
    }

    @Test
    fun aLabelCarryingAPhoneNumberIsPersonalButAModelNumberStaysALabel() {
        assertEquals(HarvestVerdict.PERSONAL, HarvestFilter.classify("Call 555 123 4567"))
        // Digits alone do not make text personal, so the model number, year and resolution stay a
        // label.
        assertEquals(HarvestVerdict.LABEL, HarvestFilter.classify("Model 3 2024 1080p"))
    }
}
