package dev.landarex.assistant

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import dev.landarex.AppGraph
import dev.landarex.core.ai.AssistantNote
import dev.landarex.core.ai.AssistantPath
import dev.landarex.core.ai.AssistantResult
import dev.landarex.core.ai.AssistantTurn
import dev.landarex.core.ai.BrainRequest
import dev.landarex.core.ai.BrainSchema
import dev.landarex.core.ai.PremiumApp
import dev.landarex.core.ai.ServerBrain
import dev.landarex.stubs.FileHostStub
import java.time.ZonedDateTime
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumToolTurnTest {

    /**
     * A premium assistant turn with a tool call, from behind the licence (the premium client is
     * given a token here; the app takes it from the licence): the premium server stand-in calls the
     * distance tool, the app's tool runner answers it from the car's position and the bundled
     * places, and the server's answer is the reply.
     */
    @Test
    fun theServerBrainsToolCallRunsTheAppsToolAndItsAnswerIsTheReply() = runBlocking {
        val server = FileHostStub()
        try {
            val app = AppGraph.app
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val moscow = Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 55.7558; longitude = 37.6173; time = System.currentTimeMillis()
            }
            shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(moscow)

            val turn = "/api/v1/assistant/turn"
            server.answer(turn, 200, """{"v":1,"form":{"call":"distance","args":{"place":"Казань"}}}""")
            server.answer(turn, 200, """{"v":1,"form":{"say":"До Казани около семисот километров."}}""")
            val brain = ServerBrain(
                PremiumHttpClient({ server.url }, { "token" }, "LandaRex/test"),
                PremiumApp("1.1.30", 47), { ZonedDateTime.now() }, { SystemClock.elapsedRealtime() },
            )
            // The app's controller's own tool runner.
            val tools = AssistantController::class.java.getDeclaredField("tools\$delegate").apply { isAccessible = true }
                .get(AppGraph.get<AssistantController>()).let { (it as Lazy<*>).value as AppToolRunner }
            val outcome = AssistantTurn(brain, tools, monotonicMs = { SystemClock.elapsedRealtime() }).run(
                BrainRequest("далеко до Казани", "", "", BrainSchema(emptyList())),
                AssistantNote(AssistantPath.ASSISTANT), SystemClock.elapsedRealtime(),
            )

            assertEquals("До Казани около семисот километров.", (outcome.result as AssistantResult.Reply).text)
            // The second turn carries the tool's answer: the distance from Moscow to Kazan by air.
            val second = server.posted(turn)[1].text
            assertTrue(second, Regex("7[0-9]{2} км").containsMatchIn(second))
        } finally {
            server.close()
        }
    }
}
