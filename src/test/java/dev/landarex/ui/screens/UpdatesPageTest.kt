/*
 * Runs the updates page through a full check and download against a LicenceServerStub. The test
 * publishes a manifest and a file, shows the page and presses its check button. It then expects
 * the offered version and notes to appear, and the download to fetch the file exactly once and end
 * with the DAMAGED problem and its message. The server is closed after each test.
 */
package dev.landarex.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import dev.landarex.AppGraph
import dev.landarex.core.update.UpdateVerification
import dev.landarex.stubs.LicenceServerStub
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.update.DownloadProblem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.MessageDigest

/** The Updates page checks the update feed's stand-in, shows the offer and fetches its file. */
@RunWith(RobolectricTestRunner::class)
class UpdatesPageTest {

    @get:Rule
    val rule = createComposeRule()

    /**
     * One server per test instance; the app is pointed at it under "licence" before the graph
     * builds the view model.
     */
    private val server = LicenceServerStub().apply { pointAppAt("licence") }

    @After
    fun tearDown() = server.close()

    @Test
    fun aCheckShowsTheOfferAndDownloadFetchesTheFileFromTheFeedHost() {
        // Not an apk: the download arrives whole, and verification refuses it as no archive.
        val payload = ByteArray(4096) { it.toByte() }
        // The manifest's size and sha256 are computed from these same bytes, so the file matches
        // what the manifest announces.
        val apk = File.createTempFile("update", ".apk").apply { writeBytes(payload) }
        val sha = UpdateVerification.hex(MessageDigest.getInstance("SHA-256").digest(payload))
        // Version code 48 and name 4.8 show on the page as "4.8 (48)".
        val manifest = File.createTempFile("latest", ".json").apply {
            writeText(
                """{"version_code":48,"name":"4.8","body":"Faster start.","assets":[{"browser_download_url":""" +
                    """"${server.url}/files/update.apk","size":${payload.size},"sha256":"$sha"}]}""",
            )
        }
        server.publish(manifest).serve("/files/update.apk", apk)
        // The app's update manager, started by LandaRexApp.onCreate.
        val model = AppGraph.viewModels()[UpdatesViewModel::class.java]
        rule.setContent { LandaRexTheme(dark = true) { UpdatesPage(model) } }

        rule.onNodeWithText("Check for updates").performClick()
        // Waits on the view model's offer instead of on the screen, then checks the rendered text.
        rule.waitUntil(10_000) { model.ui.value.offered != null }
        rule.onNodeWithText("4.8 (48)").assertExists()
        rule.onNodeWithText("Faster start.").assertExists()

        rule.onNodeWithText("Download and install").performClick()
        rule.waitUntil(10_000) { model.ui.value.problem != null }
        // Exactly one request for the file: the damaged download is not fetched again.
        assertEquals(1, server.requests.count { it.path == "/files/update.apk" })
        assertEquals(DownloadProblem.DAMAGED, model.ui.value.problem)
        rule.onNodeWithText("The download is damaged. Download it again.").assertExists()
    }
}
