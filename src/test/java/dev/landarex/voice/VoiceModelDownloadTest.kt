/*
 * Checks how the voice model store downloads and unpacks a zip served by FileHostStub. A complete
 * archive must unpack under the app's files directory, report Ready with that directory and take
 * exactly one GET. An archive cut off inside an entry must end Failed and leave nothing that a
 * restarted store counts as a model. Each host is closed when its block ends.
 */
package dev.landarex.voice

import dev.landarex.AppGraph
import dev.landarex.stubs.FileHostStub
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VoiceModelDownloadTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun theVoskZipServedByTheStandInLandsWhereTheStoreLooksAndTheStoreIsReady() {
        val zip = tmp.newFile("model.zip")
        // The archive's entries sit under one top-level folder whose name matches the served
        // file's name.
        ZipOutputStream(zip.outputStream()).use { z ->
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/conf/model.conf"))
            z.write("--sample-frequency=16000\n".toByteArray())
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/am/final.mdl"))
            z.write(ByteArray(4096) { it.toByte() })
            z.closeEntry()
        }
        // The host serves the zip at the model path and the app is pointed at it under "vosk"
        // before the store is built.
        FileHostStub().serve("/vosk/models/vosk-model-small-ru-0.22.zip", zip).pointAppAt("vosk").use { host ->
            // Built on first use, after the setting points at the stand-in.
            val store = AppGraph.get<VoiceModelStore>()
            // Before any download, the store reports Absent.
            assertEquals(ModelState.Absent, store.state.value)

            store.ensureDownloaded()
            // Blocks until the first Ready or Failed state, or times out after 20 s.
            val end = runBlocking { withTimeout(20_000) { store.state.first { it is ModelState.Ready || it is ModelState.Failed } } }

            // The model is expected under voice-models in filesDir, in the archive's own folder
            // name.
            val dir = File(AppGraph.app.filesDir, "voice-models/vosk-model-small-ru-0.22")
            assertEquals(ModelState.Ready(dir), end)
            assertEquals(dir, store.modelDir())
            assertEquals("--sample-frequency=16000\n", File(dir, "conf/model.conf").readText())
            assertEquals(4096L, File(dir, "am/final.mdl").length())
            // Exactly one GET for the zip, with no retry.
            assertEquals(listOf("GET /vosk/models/vosk-model-small-ru-0.22.zip"), host.requests.map { "${it.method} ${it.path}" })
        }
    }

    @Test
    fun aZipThatBreaksOffMidEntryLeavesNoModelThatTheNextStartTakesAsReady() {
        val whole = ByteArrayOutputStream()
        ZipOutputStream(whole).use { z ->
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/conf/model.conf"))
            z.write("--sample-frequency=16000\n".toByteArray())
            z.putNextEntry(ZipEntry("vosk-model-small-ru-0.22/am/final.mdl"))
            // Seeded random bytes barely compress and repeat on every run, so halving the archive
            // cuts inside this entry.
            z.write(ByteArray(65536).also { Random(1).nextBytes(it) })
            z.closeEntry()
        }
        // The archive ends halfway through the acoustic model, after the conf entry.
        val zip = tmp.newFile("model.zip").apply { writeBytes(whole.toByteArray().copyOf(whole.size() / 2)) }
        // The host is closed by use; its request log is not checked here.
        FileHostStub().serve("/vosk/models/vosk-model-small-ru-0.22.zip", zip).pointAppAt("vosk").use { _ ->
            val store = AppGraph.get<VoiceModelStore>()
            store.ensureDownloaded()
            val end = runBlocking { withTimeout(20_000) { store.state.first { it is ModelState.Ready || it is ModelState.Failed } } }

            assertEquals(ModelState.Failed, end)
            // A restarted graph builds a new store, which must find no usable model left by the
            // broken unpack.
            assertEquals(ModelState.Absent, AppGraph.get<VoiceModelStore>(AppGraph.restarted()).state.value)
        }
    }
}
