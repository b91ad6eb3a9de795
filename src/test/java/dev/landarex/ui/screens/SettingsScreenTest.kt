package dev.landarex.ui.screens

import android.app.Application
import android.content.Context
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import dev.landarex.AppGraph
import dev.landarex.assistant.AssistantPrefs
import dev.landarex.car.HelperPrefs
import dev.landarex.core.voice.RussianVoice
import dev.landarex.ui.AssistantViewModel
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.VoiceViewModel
import dev.landarex.voice.VoicePrefs
import dev.landarex.translate.TranslationPrefs
import dev.landarex.ui.Navigator
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.ui.theme.ThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The head unit's language action, the translation switch, catalogue sharing, the voice choices and the
 * assistant keys on the Settings page, from behind the gate (no licence, no car). */
@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val models = AppGraph.viewModels()

    private val isSwitch = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Switch)

    private fun show(category: String): MainViewModel {
        val main = models[MainViewModel::class.java]
        val trips = models[TripsViewModel::class.java]
        val features = models[FeaturesViewModel::class.java]
        rule.setContent {
            LandaRexTheme(dark = true) {
                SettingsScreen(main, trips, features, Navigator(), ThemeMode.DARK) {}
            }
        }
        // The category rows may lie below this host's small screen: the row's click action is used.
        rule.onNode(hasClickAction() and hasAnyDescendant(hasText(category)), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        return main
    }

    @Test
    fun theHeadUnitLanguageActionOpensTheLanguageListAndSaysSo() {
        show("Appearance")

        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Open settings")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)

        assertEquals(Settings.ACTION_LOCALE_SETTINGS, shadowOf(context as Application).nextStartedActivity.action)
        rule.onNodeWithText("Opened the language list.", useUnmergedTree = true).assertExists()
    }

    @Test
    fun theTranslationSwitchIsStored() {
        show("Appearance")

        // The only switch on the appearance pane is the translation card's.
        rule.onNode(isSwitch, useUnmergedTree = true).performSemanticsAction(SemanticsActions.OnClick)

        // Stored; without a licence for the overlay (behind the gate) the feature itself stays off.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); TranslationPrefs(context).enabled }
    }

    @Test
    fun catalogueSharingSwitchesOnAndPreviewShowsWhatWouldBeSent() {
        val main = show("Sharing")

        // The only switch on the sharing pane is the catalogue sharing one.
        rule.onNode(isSwitch, useUnmergedTree = true).performSemanticsAction(SemanticsActions.OnClick)
        assertTrue(HelperPrefs(context).contributionSettings.enabled)
        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Preview")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); main.contributionPreview.value != null }
    }

    /** The voice card's choices and its notices row, over the app's voice singletons. */
    private fun showVoiceChoices() {
        val model = models[VoiceViewModel::class.java]
        rule.setContent {
            val ui by model.ui.collectAsState()
            LandaRexTheme(dark = true) { Column { VoiceChoiceSection(ui, model) } }
        }
    }

    @Test
    fun aChosenRussianVoiceIsStored() {
        showVoiceChoices()

        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Natalia")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)

        rule.waitUntil(5_000) { VoicePrefs(context).russianVoice == RussianVoice.KORNEVA_NATALIA }
    }

    @Test
    fun assistantKeysAreStoredAndTheNoticesOpen() {
        showVoiceChoices()
        // The key fields sit behind the premium licence: the view model is called as their Save does.
        val assistant = models[AssistantViewModel::class.java]
        assistant.setYandex("client-1", "secret-1")
        assertEquals("secret-1", AssistantPrefs(context).yandexKey)
        rule.waitUntil(5_000) { assistant.ui.value.yandexClientId == "client-1" && assistant.ui.value.yandexKeySet }

        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Open")), useUnmergedTree = true)
            .performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("Open-source notices", substring = true, useUnmergedTree = true).assertExists()
    }
}
