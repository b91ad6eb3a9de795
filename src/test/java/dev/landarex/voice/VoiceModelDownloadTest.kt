package dev.landarex.voice

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.landarex.stubs.FileHostStub
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceModelDownloadTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun theVoskZipServedByTheStandInLandsWhereTheStoreLooksAndTheStoreIsReady() {
        val context: Context = ApplicationProvider.getApplicationContext()
        val zip = tmp.newFile("model.zip")
        ZipOutputStream(zip.outputStream()).use { z ->
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/conf/model.conf"))
            z.write("--sample-frequency=16000\n".toByteArray())
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/am/final.mdl"))
            z.write(ByteArray(4096) { it.toByte() })
            z.closeEntry()
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
        FileHostStub().serve("/vosk/models/vosk-model-small-ru-0.22.zip", zip).pointAppAt("vosk").use { host ->
            val store = VoiceModelStore(context, scope)
            assertEquals(ModelState.Absent, store.state.value)

            store.ensureDownloaded()
            val end = runBlocking { withTimeout(20_000) { store.state.first { it is ModelState.Ready || it is ModelState.Failed } } }

            val dir = File(context.filesDir, "voice-models/vosk-model-small-ru-0.22")
            assertEquals(ModelState.Ready(dir), end)
            assertEquals(dir, store.modelDir())
            assertEquals("--sample-frequency=16000\n", File(dir, "conf/model.conf").readText())
            assertEquals(4096L, File(dir, "am/final.mdl").length())
            assertEquals(listOf("GET /vosk/models/vosk-model-small-ru-0.22.zip"), host.requests.map { "${it.method} ${it.path}" })
        }
        scope.cancel()
    }
}
