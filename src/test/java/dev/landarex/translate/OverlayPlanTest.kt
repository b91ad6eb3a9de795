/*
 * Exercises OverlayPlan.plan, which sorts read labels into drawn translations, untranslated
 * English and occluded ones. Also checks that an OverlayJournal written through
 * OverlayJournalStore is loaded again by the store of a restarted app graph.
 */
package dev.landarex.translate

import android.graphics.Typeface
import dev.landarex.AppGraph
import dev.landarex.core.translate.Dictionary
import dev.landarex.core.translate.Occluder
import dev.landarex.core.translate.OverlayDraw
import dev.landarex.core.translate.OverlayJournal
import dev.landarex.core.translate.OverlayScreenRecord
import dev.landarex.core.translate.PxRect
import dev.landarex.core.translate.WindowKind
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverlayPlanTest {
    /**
     * Only Settings and Music are in the dictionary, so Radio must come back as untranslated.
     */
    private val russian = Dictionary.of(1, 0L, mapOf("Settings" to "Настройки", "Music" to "Музыка"))
    private val screen = PxRect(0, 0, 1280, 720)
    /**
     * Each label carries two rectangles, the second enclosing the first, and the three labels lie
     * in separate bands of the 1280x720 screen.
     */
    private val settings = OverlayPlan.LabelRead("Settings", PxRect(100, 100, 300, 140), PxRect(80, 80, 400, 160), 1)
    private val music = OverlayPlan.LabelRead("Music", PxRect(100, 300, 300, 340), PxRect(80, 280, 400, 360), 1)
    private val radio = OverlayPlan.LabelRead("Radio", PxRect(100, 500, 300, 540), PxRect(80, 480, 400, 560), 1)

    @Test
    fun aLabelFoundInTheDictionaryIsDrawnTranslatedAndOthersStayEnglish() {
        // A window above "Music" keeps it English; "Radio" is not in the dictionary.
        val dialog = Occluder(WindowKind.SYSTEM, PxRect(0, 280, 1280, 380))
        // The lambda hands out occluders per label by identity, so only music gets the dialog,
        // whose band from 280 to 380 covers music's outer box from 280 to 360.
        val plan = OverlayPlan.plan(
            listOf(settings, music, radio), russian, null,
            { label -> if (label === music) listOf(dialog) else emptyList() },
            screen, OverlayFace(Typeface.DEFAULT).measure,
        ) { null }

        // Settings is expected to be drawn as its Russian text, Radio to stay untranslated, and
        // Music to be counted once as occluded rather than drawn.
        assertEquals(listOf("Settings"), plan.drawn.map { it.english })
        assertEquals("Настройки", plan.drawn.single().layout.lines.joinToString(" ") { it.text })
        assertEquals(listOf("Radio"), plan.untranslated)
        assertEquals(1, plan.occluded)
    }

    @Test
    fun aPackageWhoseScreensLeftTheJournalIsReadBackFromItsFileOnTheNextStart() {
        // A full ring of later screens pushes the music app's screen out; its package stays listed.
        val journal = OverlayJournal()
        journal.record(OverlayScreenRecord.of(1L, "com.example.music", 4, 1, emptyList(), OverlayDraw.DREW))
        // DEFAULT_CAPACITY later records fill the ring, which is expected to evict the first
        // record while its package is still listed after load.
        repeat(OverlayJournal.DEFAULT_CAPACITY) {
            journal.record(OverlayScreenRecord.of(2L + it, "com.example.radio", 5 + it, 1, emptyList(), OverlayDraw.DREW))
        }
        AppGraph.get<OverlayJournalStore>().write(journal)

        val next = OverlayJournal()
        AppGraph.get<OverlayJournalStore>(AppGraph.restarted()).load(next)
        assertEquals(listOf("com.example.music", "com.example.radio"), next.distinctPackages())
    }
}
