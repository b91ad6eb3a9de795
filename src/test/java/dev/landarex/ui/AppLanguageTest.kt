/*
 * Launches MainActivity at a landscape head-unit size and walks the Compose semantics trees under
 * its decor view to find texts and clickable nodes. It picks Russian and then Armenian, checking
 * after each pick that the activity's locale and its visible labels switch.
 */
package dev.landarex.ui

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import dev.landarex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The app's language choice on its first screen: the recreated activity shows the app in it.
 * The licence server is its stand-in (BeforeAppStart), which refuses: the first screen is activation. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class AppLanguageTest {

    @Test
    fun languagePickedOnTheActivationScreenShowsTheAppInThatLanguage() {
        val app = RuntimeEnvironment.getApplication()
        // Animations off, as StartOnHost does: the backdrop's endless drift keeps the looper busy.
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // setup() takes the activity through create, start and resume; the main looper is then
        // idled so the first composition settles.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()

        // The list is rebuilt on every call, so each check sees the tree as it stands after the
        // last pick.
        fun nodes(): List<SemanticsNode> {
            val found = mutableListOf<SemanticsNode>()
            fun walk(node: SemanticsNode) { found += node; node.children.forEach(::walk) }
            // Any view may host a Compose root, so every ViewGroup child is searched recursively
            // and each root's unmerged tree is walked in full.
            fun roots(v: View) {
                if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
                if (v is ViewGroup) for (i in 0 until v.childCount) roots(v.getChildAt(i))
            }
            roots(controller.get().window.decorView)
            return found
        }
        fun texts() = nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        fun pick(label: Int) {
            val text = controller.get().getString(label)
            // first() throws if no node shows the label; the text is looked up in the current
            // activity's resources.
            var node: SemanticsNode? = nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            // The text node itself may have no click action, so the search climbs to the nearest
            // ancestor that has one.
            while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
            node!!.config[SemanticsActions.OnClick].action!!.invoke()
            ShadowLooper.idleMainLooper()
        }

        assertTrue(texts().contains("Activate"))
        pick(R.string.s_language_russian)
        assertEquals("ru", controller.get().resources.configuration.locales[0].language)
        assertTrue(texts().toString(), texts().containsAll(listOf("Язык", "Активировать")))

        pick(R.string.s_language_armenian)
        assertEquals("hy", controller.get().resources.configuration.locales[0].language)
        assertTrue(texts().toString(), texts().containsAll(listOf("Լեզու", "Ակտիվացնել")))
    }
}
