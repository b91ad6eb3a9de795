package dev.landarex.hearing

import ai.onnxruntime.OnnxTensor
import ai.onnxruntime.OrtEnvironment
import ai.onnxruntime.OrtSession
import dev.landarex.core.hearing.HearingAudio
import dev.landarex.core.hearing.HyVocabulary
import dev.landarex.core.hearing.RnntGreedy
import dev.landarex.core.hearing.RnntJoint
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.LongBuffer

/**
 * Hears Armenian from a finished clip with ONNX Runtime: a feature model
 * reads the clip, an encoder turns the features into frames, and a
 * transducer decoder with its joint is walked greedily over those frames.
 */
class ArmenianRecogniser private constructor(
    private val env: OrtEnvironment,
    private val features: OrtSession,
    private val encoder: OrtSession,
    private val decoder: OrtSession,
    private val vocabulary: HyVocabulary,
) : Closeable {

    /** What the encoder handed back, frames laid end to end. */
    class Frames(val values: FloatArray, val width: Int, val count: Int)

    /**
     * Shapes the clip as one batch of samples.size samples, with that count as its length.
     */
    private fun encode(samples: FloatArray): Frames =
        OnnxTensor.createTensor(env, FloatBuffer.wrap(samples), longArrayOf(1, samples.size.toLong()))
            .use { wave ->
                OnnxTensor.createTensor(
                    env, LongBuffer.wrap(longArrayOf(samples.size.toLong())), longArrayOf(1),
                ).use { waveLen ->
                    features.run(mapOf("waveforms" to wave, "waveforms_lens" to waveLen)).use { equipped ->
                        val output = equipped["features"].get() as OnnxTensor
                        // The features result stays open until the encoder finishes, because its
                        // output tensors are fed straight in as the encoder's inputs.
                        val featuresLen = equipped["features_lens"].get() as OnnxTensor
                        encoder.run(
                            mapOf("audio_signal" to output, "length" to featuresLen),
                        ).use { heard: OrtSession.Result ->
                            val tensor = heard["outputs"].get() as OnnxTensor
                            val shape = tensor.info.shape
                            // Only the first encoded_lengths frames are real; the frames axis
                            // beyond them is padding.
                            val usable = (heard["encoded_lengths"].get() as OnnxTensor)
                                .longBuffer.get(0).toInt()
                            // Copied into an array before the result closes, since its tensors go
                            // with it.
                            val buffer = tensor.floatBuffer
                            val values = FloatArray(buffer.remaining())
                            buffer.get(values)

                            // The encoder speaks [batch, channels, frames]
                            // and keeps its padding. Lay the frames end to
                            // end and throw the padding away.
                            frames(values, shape[1].toInt(), shape[2].toInt(), usable)
                        }
                    }
                }
            }

    /**
     * Walks one frame at a time. Both decoder states start at zero for a fresh clip.
     */
    inner class Joint(private val frames: FloatArray, private val width: Int, count: Int) : RnntJoint {
        private var state1 = FloatArray(STATE_SIZE)
        private var state2 = FloatArray(STATE_SIZE)
        /**
         * Until the first best, the pending states alias the current ones, so an early keep
         * changes nothing.
         */
        private var next1 = state1
        private var next2 = state2

        init {
            require(frames.size == width * count) { "the frames are not whole" }
        }

        // A scratch the size of the vocabulary it is reading.
        private val logits = FloatArray(vocabulary.size)

        /**
         * Runs the decoder and joint for one frame and the last token,
         * sets the new states aside until [keep], and returns the token
         * that scored best.
         */
        override fun best(frame: Int, token: Int): Int {
            // Frame t occupies values t*width up to (t+1)*width; with width 4, frame 2 is values 8
            // to 11.
            OnnxTensor.createTensor(env, FloatBuffer.wrap(frames, frame * width, width), longArrayOf(1L, width.toLong(), 1L))
                .use { encoderOutput ->
                    OnnxTensor.createTensor(env, IntBuffer.wrap(intArrayOf(token)), longArrayOf(1L, 1L)).use { targets ->
                        OnnxTensor.createTensor(env, IntBuffer.wrap(intArrayOf(1)), longArrayOf(1L)).use { targetLength ->
                            OnnxTensor.createTensor(env, FloatBuffer.wrap(state1), STATE_SHAPE).use { s1 ->
                                OnnxTensor.createTensor(env, FloatBuffer.wrap(state2), STATE_SHAPE).use { s2 ->
                                    decoder.run(
                                        mapOf(
                                            "encoder_outputs" to encoderOutput,
                                            "targets" to targets,
                                            "target_length" to targetLength,
                                            "input_states_1" to s1,
                                            "input_states_2" to s2,
                                        ),
                                    ).use { heard ->
                                        (heard["outputs"].get() as OnnxTensor).floatBuffer.get(logits)
                                        // Held as pending. Calling best again before keep reruns
                                        // from the old states.
                                        next1 = heard.floats("output_states_1")
                                        next2 = heard.floats("output_states_2")
                                    }
                                }
                            }
                        }
                    }
                }
            // The scores of the last run are left in the logits scratch.
            return bestOf(logits)
        }

        override fun keep() {
            state1 = next1
            state2 = next2
        }
    }

    /**
     * On a tie the lower index wins; an empty array gives 0.
     */
    private fun bestOf(scores: FloatArray): Int {
        var best = 0
        for (i in scores.indices) if (scores[i] > scores[best]) best = i
        return best
    }

    /**
     * What the encoder produced, turned round: from channels by frames
     * to frames laid end to end, keeping only the usable frames.
     */
    private fun frames(source: FloatArray, channels: Int, frames: Int, usable: Int): Frames {
        // With 2 channels, 3 frames and 2 usable, source [a0 a1 a2 b0 b1 b2] becomes [a0 b0 a1
        // b1].
        val values = FloatArray(channels * usable)
        for (t in 0 until usable) {
            for (c in 0 until channels) values[t * channels + c] = source[c * frames + t]
        }
        return Frames(values, channels, usable)
    }

    /** Reads one of the decoder's states out of a result by its output name. */
    private fun OrtSession.Result.floats(third: String): FloatArray =
        FloatArray(STATE_SIZE).also { (this[third].get() as OnnxTensor).floatBuffer.get(it) }

    /**
     * The expired check is handed to the greedy decode.
     */
    fun hear(samples: ShortArray, expired: () -> Boolean = { false }): String {
        val frames = encode(HearingAudio.padded(samples))
        return vocabulary.text(
            RnntGreedy.decode(frames.count, vocabulary.blank, Joint(frames.values, frames.width, frames.count), expired),
        )
    }

    /**
     * Sessions close in the reverse order of opening. The environment is left open.
     */
    override fun close() {
        decoder.close()
        encoder.close()
        features.close()
    }

    companion object {
        /** The state the decoder carries, and its declared shape. */
        private const val STATE_SIZE = 640
        /**
         * Matches the decoder's declared state input of [1, 1, 640].
         */
        private val STATE_SHAPE = longArrayOf(1L, 1L, STATE_SIZE.toLong())

        const val FEATURES_FILE = "nemo80.onnx"
        const val ENCODER_FILE = "encoder-model.int8.onnx"
        const val DECODER_FILE = "decoder_joint-model.int8.onnx"
        const val VOCABULARY_FILE = "vocab.txt"

        /** Threads the encoder runs on unless told otherwise. */
        const val THREADS = 4

        private fun open(
            environment: OrtEnvironment,
            model: File,
            intraOpThreads: Int,
        ): OrtSession =
            OrtSession.SessionOptions().use { options ->
                options.setIntraOpNumThreads(intraOpThreads)
                // Runs within one session are not spread across operators.
                options.setInterOpNumThreads(1)

                // No spinning between runs.
                options.addConfigEntry("session.intra_op.allow_spinning", "0")

                options.setCPUArenaAllocator(false)
                options.setMemoryPatternOptimization(false)

                environment.createSession(model.absolutePath, options)
            }

        /**
         * Loads the vocabulary and the three models from [dir], closing
         * whatever was opened if any of them fails.
         */
        fun load(dir: File, threads: Int = THREADS): ArmenianRecogniser {
            // A missing file throws from readText. Text that does not parse throws IOException.
            val vocabulary = HyVocabulary.parse(File(dir, VOCABULARY_FILE).readText())
                ?: throw IOException("vocab.txt is not a vocabulary")

            val environment = OrtEnvironment.getEnvironment()
            // Records each session as it opens, so a later failure can close the earlier ones.
            val opened = ArrayList<OrtSession>()
            try {
                // Only the encoder gets more than one thread.
                val features = open(environment, File(dir, FEATURES_FILE), intraOpThreads = 1).also { opened += it }
                val encoder = open(environment, File(dir, ENCODER_FILE), intraOpThreads = threads).also { opened += it }
                val decoder = open(environment, File(dir, DECODER_FILE), intraOpThreads = 1).also { opened += it }
                return ArmenianRecogniser(environment, features, encoder, decoder, vocabulary)
            } catch (e: Throwable) {
                // Each close is caught, so one failure still lets the rest close and the first
                // error is rethrown.
                opened.forEach { runCatching { it.close() } }
                throw e
            }
        }
    }
}
