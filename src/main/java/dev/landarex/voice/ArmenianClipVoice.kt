package dev.landarex.voice

import android.content.Context
import android.content.res.AssetManager

import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.voice.ArmenianClipComposer
import dev.landarex.core.voice.ArmenianPhrases
import dev.landarex.core.voice.ClipCheck
import dev.landarex.core.voice.ClipComposition
import dev.landarex.core.voice.ClipVerdict
import dev.landarex.core.voice.OutputAttempt
import dev.landarex.core.voice.OutputReadiness
import dev.landarex.core.voice.VoiceManifest

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The Armenian clip voice.
 *
 * Everything expensive is LAZY: the asset inventory, the manifest, the
 * composer and the sequencer are only built on first use.
 */
class ArmenianClipVoice(
    context: Context,
    private val phrases: () -> ArmenianPhrases?,
    private val template: (Wording) -> String?,
) : BundledClips {

    /**
     * The application context keeps this from holding on to an Activity.
     */
    private val assets: AssetManager = context.applicationContext.assets

    /**
     * The bundle's inventory and its manifest, each read ONCE on first use.
     * A missing or unreadable inventory is empty; an unreadable manifest is null.
     */
    class Loaded(val manifest: VoiceManifest?, val present: Set<String>)

    /**
     * By default Kotlin's lazy is synchronised, so the assets are read once even if two first uses
     * race.
     */
    private val loaded: Loaded by lazy {
        /**
         * The clip ids are the .ogg file names without the suffix. If listing fails, the set is
         * empty and the check treats every clip as missing.
         */
        val present = runCatching {
            assets.list("voice/hy/hy1")
                .orEmpty()
                .filter { it.endsWith(".ogg") }
                .mapTo(HashSet()) { it.removeSuffix(".ogg") }
        }.getOrDefault(emptySet())
        val manifest = runCatching {
            assets.open("voice/hy/manifest.json")
                .bufferedReader()
                .use { VoiceManifest.parse(it.readText()) }
        }.getOrNull()
        Loaded(manifest, present)
    }

    /** Built from the manifest's lookup. */
    private val composer: ArmenianClipComposer by lazy {
        // phrases() is called once, when the composer is built, so later changes to the phrases do
        // not reach it.
        ArmenianClipComposer(template, phrases(), ArmenianClipComposer.lookup(loaded.manifest))
    }

    /**
     * The decode and the playback, built on first use only; [stop] leaves it
     * unbuilt if nothing has spoken yet.
     */
    private val sequencer = lazy {
        // This is kept as a Lazy object rather than a delegate so that stop can ask isInitialized.
        ClipSequencer(
            AssetClipDecoder(assets) { "voice/hy/hy1" },
            AudioTrackSink(SpeechAudio.attributes),
        )
    }

    /**
     * Reading this uses [loaded], which reads assets the first time it runs.
     */
    override fun check(composition: ClipComposition): ClipVerdict =
        ClipCheck.check(composition, loaded.manifest, loaded.present)

    /**
     * The composition, for the caller to check and then speak.
     */
    fun compose(say: Say): ClipComposition = composer.compose(say)

    /**
     * Whether the composition was composed and its check is READY.
     */
    fun covers(composition: ClipComposition?): Boolean =
        composition is ClipComposition.Composed && check(composition).readiness == OutputReadiness.READY

    /**
     * Speak an already-checked composition's clips on the IO dispatcher, with
     * the manifest's voice when there is one.
     */
    override suspend fun speak(verdict: ClipVerdict, text: String): OutputAttempt =
        withContext(Dispatchers.IO) {
            // With no readable manifest, the voice passed on is null.
            sequencer.value.speak(verdict.ids, text, loaded.manifest?.voice)
        }

    override fun stop() {
        // The check avoids building a decoder and an AudioTrack just to stop them.
        if (sequencer.isInitialized()) {
            sequencer.value.stop()
        }
    }
}
