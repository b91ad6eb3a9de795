package dev.landarex.hearing

import android.app.ActivityManager
import android.content.ComponentName
import android.os.ParcelFileDescriptor
import dev.landarex.AppGraph
import dev.landarex.assistant.AssistantController
import dev.landarex.assistant.AssistantSession
import dev.landarex.core.ai.Proposal
import dev.landarex.core.hearing.ArmenianModel
import dev.landarex.core.hearing.Downloader
import dev.landarex.core.voice.SpeechLanguage
import dev.landarex.core.voice.VoiceIntent
import dev.landarex.stubs.FileHostStub
import dev.landarex.ui.VoiceViewModel
import dev.landarex.voice.VoicePrefs
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Armenian hearing through the voice view model (the Armenian hearing section's calls) and the assistant's ear. */
@RunWith(RobolectricTestRunner::class)
class ArmenianHearingTest {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    // Built on first use: the second test puts the model in place before the app's store first looks.
    private val files by lazy { AppGraph.get<HearingFilesStore>() }
    private val voice by lazy { AppGraph.viewModels()[VoiceViewModel::class.java] }
    private val folder = File(AppGraph.app.filesDir, ArmenianModel.FOLDER)

    @After
    fun end() = scope.cancel()

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end && !done()) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /** Every file at its pinned size (sparse), marked as verified against its pinned checksum. */
    private fun seedInstalled() {
        folder.mkdirs()
        for (pin in ArmenianModel.FILES) {
            RandomAccessFile(File(folder, pin.name), "rw").use { it.setLength(pin.size) }
            Downloader.markerOf(File(folder, pin.name)).writeText(pin.sha256)
        }
    }

    @Test
    fun downloadRefusesAFileThatIsNotThePinnedOneCancelStopsItAndDeleteRemovesTheModel() {
        FileHostStub().use { host ->
            host.pointAppAt("armenian-model")
            val first = ArmenianModel.FILES.first()
            // The pinned size, but not the pinned bytes.
            val wrong = File.createTempFile("nemo", ".onnx").apply { writeBytes(ByteArray(first.size.toInt())) }
            host.serve(java.net.URI(ArmenianModel.url(first)).rawPath, wrong)
            voice.downloadArmenianHearing()
            until { files.state.value is HearingFiles.Failed }
            assertEquals(HearingFiles.Failed(), files.state.value)
            assertEquals(first.name, host.requests.first().path.substringAfterLast('/'))
            assertFalse(File(folder, first.name).exists())

            // Cancelled as it starts: the model is absent again, nothing failed.
            val seen = mutableListOf<HearingFiles>()
            val watch = scope.launch { files.state.collect { synchronized(seen) { seen += it } } }
            voice.downloadArmenianHearing()
            voice.cancelArmenianHearing()
            until { synchronized(seen) { seen.any { it is HearingFiles.Downloading } && seen.last() !is HearingFiles.Downloading } }
            watch.cancel()
            assertEquals(HearingFiles.Absent, files.state.value)
        }

        // Installed files: deleting takes them away and the section shows the model absent.
        seedInstalled()
        voice.deleteArmenianHearing()
        until { !folder.exists() }
        assertFalse(folder.exists())
        assertEquals(HearingFiles.Absent, files.state.value)
    }

    /**
     * The ear hands the recorded leg to the hearing service; its answer (given here by a
     * stand-in binder: no ONNX model runs on this machine) is read against the bundled Armenian
     * command table into a proposal.
     */
    @Test
    fun theHearingServicesTextBecomesAProposal() {
        seedInstalled()
        val assistant = AppGraph.get<AssistantController>()
        AppGraph.get<VoicePrefs>().voiceLanguage = SpeechLanguage.ARMENIAN
        val app = AppGraph.app
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().apply { availMem = 4_000_000_000L; threshold = 100_000_000L },
        )
        var samples = -1
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, HearingService::class.java),
            object : IHearing.Stub() {
                override fun load(modelDir: String) = """{"ok":true,"loadMs":0}"""
                override fun hear(token: String, pcm: ParcelFileDescriptor, sampleRate: Int, timeoutMs: Long): String {
                    samples = java.io.FileInputStream(pcm.fileDescriptor).readBytes().size / 2
                    return """{"ok":true,"text":"Միացրու կլիման","ms":5}"""
                }
                override fun release() = Unit
            },
        )
        val session = AssistantSession(true).apply { debugAudio(ShortArray(16_000)) }
        // The connection binds on the main thread, which this test's thread stands for.
        val heard = scope.async(Dispatchers.IO) { assistant.hearHere(session) }
        until { heard.isCompleted }
        val hearing = heard.getCompleted()!!
        assertEquals(hearing.render(), 16_000, samples)
        assertEquals(Proposal(VoiceIntent.CLIMATE_ON, trust = 1.0), hearing.proposal)
    }
}
