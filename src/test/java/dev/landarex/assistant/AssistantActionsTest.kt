package dev.landarex.assistant

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.provider.MediaStore
import dev.landarex.AppGraph
import dev.landarex.core.ai.AppAction
import dev.landarex.stubs.FileHostStub
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The assistant's actions as AssistantController joins them, reached from behind the premium licence. */
@RunWith(RobolectricTestRunner::class)
class AssistantActionsTest {

    private val app: Application = AppGraph.app
    private val prefs = AppGraph.get<AssistantPrefs>()
    /** The app's controller's own actions. */
    private val actions = AssistantController::class.java.getDeclaredField("actions\$delegate").apply { isAccessible = true }
        .get(AppGraph.get<AssistantController>()).let { (it as Lazy<*>).value as AssistantActions }

    private fun install(pkg: String, vararg handles: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ApplicationInfo().apply { packageName = pkg } })
        val main = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(main)
        for (action in handles) pm.addIntentFilterForActivity(main, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    /** A route to a bundled place opens in Yandex Navigator, then the cluster keep is asked for. */
    @Test
    fun navigateOpensTheNavigatorOnThePlaceAndAsksTheClusterToKeepIt() = runBlocking {
        install("ru.yandex.yandexnavi")
        val outcome = actions.perform(actions.resolve(AppAction.Navigate("Казань")))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("ru.yandex.yandexnavi", started.`package`)
        assertTrue(started.dataString, started.dataString!!.contains("lat_to=55.7887&lon_to=49.1221"))
        // No car here: the keep is asked for and its answer journalled, the route stays opened.
        assertTrue(outcome.journal, outcome.ok && "cluster: " in outcome.journal)
    }

    /** Each route of play-music, as the installed client and the key decide. */
    @Test
    fun playMusicTakesEachRoute() = runBlocking {
        install("com.google.android.youtube", MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
        actions.perform(actions.resolve(AppAction.PlayMusic("Кино Группа крови")))
        assertEquals(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH, shadowOf(app).nextStartedActivity.action)

        // A client without play-from-search and no key: the search, here the results page.
        install("app.revanced.android.youtube")
        actions.perform(actions.resolve(AppAction.PlayMusic("Кино Группа крови")))
        val page = shadowOf(app).nextStartedActivity
        assertEquals("app.revanced.android.youtube", page.`package`)
        assertTrue(page.dataString, page.dataString!!.contains("results?search_query="))

        // With the user's key: the Data API search (its stand-in here) finds the video.
        FileHostStub().use { api ->
            api.pointAppAt("youtube")
            api.answer("/youtube/v3/search", 200, """{"items":[{"id":{"kind":"youtube#video","videoId":"vid1"}}]}""")
            prefs.youtubeKey = "user-key"
            val outcome = actions.perform(actions.resolve(AppAction.PlayMusic("Кино Группа крови")))
            val video = shadowOf(app).nextStartedActivity
            assertTrue("${outcome.journal} ${video.dataString}", video.dataString!!.endsWith("watch?v=vid1"))
            assertTrue(api.requests.toString(), api.requests.single().query!!.contains("key=user-key"))
        }
    }
}
