package dev.landarex.hearing

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import dev.landarex.core.hearing.ArmenianModel
import dev.landarex.core.hearing.Downloader
import java.io.File
import java.io.RandomAccessFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HearingFilesStoreTest {

    @Test
    fun aFileWhoseSha256IsNotThePinnedOneIsNotReady() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val folder = File(context.filesDir, ArmenianModel.FOLDER).apply { mkdirs() }
        // Every file at its pinned size (sparse), each with the checksum it was verified against.
        for (pin in ArmenianModel.FILES) {
            RandomAccessFile(File(folder, pin.name), "rw").use { it.setLength(pin.size) }
            Downloader.markerOf(File(folder, pin.name)).writeText(pin.sha256)
        }
        val scope = CoroutineScope(Dispatchers.Unconfined)
        assertEquals(HearingFiles.Ready, HearingFilesStore(context, scope).state.value)

        // One file verified against another SHA-256: the model is not taken as installed.
        val encoder = ArmenianModel.FILES.last()
        Downloader.markerOf(File(folder, encoder.name)).writeText("0".repeat(64))
        assertEquals(HearingFiles.Absent, HearingFilesStore(context, scope).state.value)
    }
}
