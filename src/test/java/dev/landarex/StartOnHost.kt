package dev.landarex

import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import dev.landarex.stubs.LicenceServerStub
import dev.landarex.ui.MainActivity
import java.io.File
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The app's start on this host, the way a head unit starts it: the manifest's [LandaRexApp], then
 * the launcher activity [MainActivity]. Prints the texts on the screen and saves a screenshot to
 * target/start-screen.png. The licence server is its stand-in on this machine, which refuses.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A head unit's screen: wide, landscape.
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
class StartOnHost {

    companion object {
        private lateinit var licenceServer: LicenceServerStub

        // Before the app is created: its licence work starts in LandaRexApp.onCreate.
        @BeforeClass @JvmStatic
        fun standIns() {
            licenceServer = LicenceServerStub().apply { pointAppAt("licence") }
        }

        @AfterClass @JvmStatic
        fun closeStandIns() = licenceServer.close()
    }

    @Test
    fun start() {
        // A head unit with animations off: the screen then stands still, where the endless backdrop
        // drift would keep this host's main looper busy for ever.
        val app = RuntimeEnvironment.getApplication()
        Settings.Global.putFloat(app.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        val texts = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { texts += it.text }
            node.children.forEach(::walk)
        }
        fun roots(v: View) {
            if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
            if (v is ViewGroup) for (i in 0 until v.childCount) roots(v.getChildAt(i))
        }
        roots(activity.window.decorView)
        println("Screen of ${activity.javaClass.simpleName}:")
        texts.forEach { println("  $it") }

        val root = activity.window.decorView
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val out = File("target/start-screen.png").apply { parentFile?.mkdirs() }
        out.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }
}
