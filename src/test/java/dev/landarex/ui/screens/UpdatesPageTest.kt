package dev.landarex.ui.screens

import android.app.Application
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import dev.landarex.adb.AdbClient
import dev.landarex.adb.AdbKeyStore
import dev.landarex.car.AddressBook
import dev.landarex.car.AddressResolutionRunner
import dev.landarex.car.AppTokenStore
import dev.landarex.car.CatalogueRepository
import dev.landarex.car.HelperPrefs
import dev.landarex.car.HelperSupervisor
import dev.landarex.car.HelperTransport
import dev.landarex.car.ShellTransport
import dev.landarex.car.VehicleRepository
import dev.landarex.car.VehicleServiceName
import dev.landarex.core.update.UpdateVerification
import dev.landarex.helper.HelperBinderChannel
import dev.landarex.licence.DeviceIdentity
import dev.landarex.licence.LicenceClient
import dev.landarex.licence.LicenceManager
import dev.landarex.licence.LicenceStore
import dev.landarex.licence.VinFinder
import dev.landarex.stubs.LicenceServerStub
import dev.landarex.ui.theme.LandaRexTheme
import dev.landarex.update.DownloadProblem
import dev.landarex.update.UpdateManager
import dev.landarex.update.UpdateStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File
import java.security.MessageDigest

/** M6: the Updates page checks the update feed's stand-in, shows the offer and fetches its file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UpdatesPageTest {

    @get:Rule
    val rule = createComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val server = LicenceServerStub().apply { pointAppAt("licence") }

    @After
    fun tearDown() {
        server.close()
        scope.cancel()
    }

    private fun manager(): UpdateManager {
        val adb = AdbClient(AdbKeyStore(context))
        val prefs = HelperPrefs(context)
        val supervisor = HelperSupervisor(context, adb, HelperBinderChannel(AppTokenStore(prefs)), prefs)
        val licence = LicenceManager(
            context, LicenceStore(context), LicenceClient(), DeviceIdentity(context), VinFinder(supervisor, adb), scope,
        )
        val book = AddressBook()
        val helper = HelperTransport(supervisor)
        val shell = ShellTransport(adb, VehicleServiceName())
        val catalogues = CatalogueRepository(context, supervisor)
        val vehicle = VehicleRepository(
            context, scope, book, helper, shell, supervisor, prefs, catalogues,
            AddressResolutionRunner(catalogues, book, helper, shell),
        )
        return UpdateManager(context, LicenceClient(), licence, UpdateStore(context), vehicle, scope)
    }

    @Test
    fun aCheckShowsTheOfferAndDownloadFetchesTheFileFromTheFeedHost() {
        // Not an apk: the download arrives whole, and verification refuses it as no archive.
        val payload = ByteArray(4096) { it.toByte() }
        val apk = File.createTempFile("update", ".apk").apply { writeBytes(payload) }
        val sha = UpdateVerification.hex(MessageDigest.getInstance("SHA-256").digest(payload))
        val manifest = File.createTempFile("latest", ".json").apply {
            writeText(
                """{"version_code":48,"name":"4.8","body":"Faster start.","assets":[{"browser_download_url":""" +
                    """"${server.url}/files/update.apk","size":${payload.size},"sha256":"$sha"}]}""",
            )
        }
        server.publish(manifest).serve("/files/update.apk", apk)
        val updates = manager().apply { start() }
        val model = UpdatesViewModel(updates)
        rule.setContent { LandaRexTheme(dark = true) { UpdatesPage(model) } }

        rule.onNodeWithText("Check for updates").performClick()
        rule.waitUntil(10_000) { model.ui.value.offered != null }
        rule.onNodeWithText("4.8 (48)").assertExists()
        rule.onNodeWithText("Faster start.").assertExists()

        rule.onNodeWithText("Download and install").performClick()
        rule.waitUntil(10_000) { model.ui.value.problem != null }
        assertEquals(1, server.requests.count { it.path == "/files/update.apk" })
        assertEquals(DownloadProblem.DAMAGED, model.ui.value.problem)
        rule.onNodeWithText("The download is damaged. Download it again.").assertExists()
    }
}
