package dev.landarex.voice

import android.content.Context
import android.content.res.AssetManager
import dev.landarex.core.voice.ClipCheck
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.ClipSetFacts
import dev.landarex.core.voice.ClipVerdict
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.RussianVoice
import dev.landarex.core.voice.VoiceManifest
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays bundled voice clips through a [ClipSequencer] built from an [AssetClipDecoder], which
 * decodes the selected voice's `.ogg` assets, and an [AudioTrackSink] that plays them.
 *
 * The selected voice is read fresh for each utterance, and what is found on disk for a voice
 * is cached so switching back and forth does not re-list the asset folder.
 */
class ClipVoice(
    context: android.content.Context,
    /** The voice Settings has picked, read fresh for each utterance. */
    private val selectedVoice: () -> RussianVoice = { RussianVoice.DEFAULT },
) : BundledClips {

    private val assets: AssetManager = context.applicationContext.assets

    /** What has been read for one voice, cached so it is not re-listed per utterance. */
    class Loaded(val manifest: VoiceManifest?, val present: Set<String>, val problem: String?)

    private val loadedByVoice = ConcurrentHashMap<RussianVoice, Loaded>()

    /** Created lazily, on first use. */
    private val sequencer: ClipSequencer by lazy {
        /**
         * The decoder reads the selected voice on each decode, so the sequencer follows Settings
         * without being rebuilt.
         */
        ClipSequencer(AssetClipDecoder(assets, { selectedVoice().assetDir }), AudioTrackSink(dev.landarex.voice.SpeechAudio.attributes))
    }

    private fun load(voice: RussianVoice): Loaded {
        // A listing failure yields an empty set, so every clip counts as missing rather than
        // throwing.
        val present = runCatching {
            (assets.list(voice.assetDir).orEmpty())
                .filter { it.endsWith(".ogg") }
                .mapTo(HashSet()) { it.removeSuffix(".ogg") }
        }.getOrDefault(emptySet())

        // Every voice reads this one manifest; only the set of clips found on disk differs per
        // voice.
        val manifestResult = runCatching {
            assets.open("voice/ru/manifest.json").bufferedReader().use { VoiceManifest.parse(it.readText()) }
        }
        // The problem is the failure's message, or its class name when the message is null.
        return Loaded(manifestResult.getOrNull(), present, manifestResult.exceptionOrNull()?.let { it.message ?: it.javaClass.simpleName })
    }

    private fun loaded(voice: RussianVoice = selectedVoice()): Loaded =
        loadedByVoice.getOrPut(voice) { load(voice) }

    // Swaps the last path segment for the voice id: "ru/a" with id "b" gives "ru/b"; with no '/',
    // just "b".
    private fun renderedBy(manifest: VoiceManifest, voice: RussianVoice): String? =
        if (!manifest.hasVoice) manifest.voice
        else manifest.voice.substringBeforeLast('/', "").let { dir -> if (dir.isEmpty()) voice.id else "$dir/${voice.id}" }

    /** Checks the composition against the selected voice's manifest and the clips present on disk. */
    override fun check(composition: ClipComposition): ClipVerdict = loaded().let { ClipCheck.check(composition, it.manifest, it.present) }

    /** Summarises the selected voice's clip set. */
    fun facts(): ClipSetFacts {
        val voice = selectedVoice()
        val got = loaded(voice)
        val manifest = got.manifest ?: return ClipSetFacts(version = null, voice = null, clipCount = 0, filesPresent = 0, problem = got.problem)
        return ClipSetFacts(
            version = manifest.version,
            voice = renderedBy(manifest, voice),
            clipCount = manifest.clips.size,
            filesPresent = manifest.ids.count { it in got.present },
        )
    }

    override suspend fun speak(verdict: ClipVerdict, text: String): OutputAttempt {
        // The voice is read once here; the sequencer is told which voice rendered the clips.
        val voice = selectedVoice()
        // Null when the manifest failed to load.
        val voiceId = loaded(voice).manifest?.let { renderedBy(it, voice) }

        return withContext(Dispatchers.IO) { sequencer.speak(verdict.ids, text, voiceId) }
    }

    override fun stop() {
        // Calling this before any speak still creates the sequencer.
        sequencer.stop()
    }
}
