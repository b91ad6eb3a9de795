package dev.landarex.assistant

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import dev.landarex.AppGraph
import dev.landarex.R
import dev.landarex.core.ai.ProfileField
import dev.landarex.ui.DriverMemoryViewModel
import dev.landarex.ui.screens.VoiceMemorySection
import dev.landarex.ui.theme.LandaRexTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ProfileMemoryTest {

    @get:Rule val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * The driver profile, the memory half: a profile answer the server brain saved is kept in the driver's book
     * (stored on the device, read again by a new controller) and said back in the profile
     * wording of the asks table. The spoken interview itself runs only with the premium licence.
     */
    @Test
    fun aSavedAnswerIsKeptAndSaidBack() {
        assertEquals("Запомнила: Анна.", AppGraph.get<AssistantController>().rememberSaid(ProfileField.NAME, "Анна"))
        assertEquals("Анна", DriverMemory(AppGraph.app).book.state.value.profile[ProfileField.NAME])
    }

    /** The driver profile, the page: the driver memory dialog edits a profile line and forgets a kept line. */
    @Test
    // A head unit's wide screen, so the dialog's rows lie on screen.
    @Config(qualifiers = "w1280dp-h720dp-land")
    fun theMemoryPageEditsAnEntryAndForgetsALine() {
        val app = rule.activity
        DriverMemory(app).book.apply {
            keep(ProfileField.NAME, "Анна")
            addLine("Любит джаз")
        }
        val model = AppGraph.viewModels(app).get(DriverMemoryViewModel::class.java)
        rule.setContent { LandaRexTheme(dark = true) { VoiceMemorySection(model) } }

        rule.onNodeWithText(app.getString(R.string.s_voice_memory_open)).performClick()
        // The first row is the name's.
        rule.onAllNodesWithText(app.getString(R.string.s_voice_memory_change))[ProfileField.NAME.ordinal].performClick()
        rule.onNode(hasSetTextAction() and hasText("Анна")).performTextReplacement("Мария")
        rule.onNodeWithText(app.getString(R.string.s_save)).performClick()
        rule.onNodeWithText(app.getString(R.string.s_voice_memory_delete)).performScrollTo().performClick()
        rule.waitForIdle()

        // What a fresh reader of the store finds.
        val kept = DriverMemory(app).book.state.value
        assertEquals("Мария", kept.profile[ProfileField.NAME])
        assertEquals(emptyList<String>(), kept.lines)
    }
}
