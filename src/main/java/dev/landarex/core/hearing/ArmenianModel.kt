package dev.landarex.core.hearing

import dev.landarex.core.net.ServerUrls

/**
 * The Armenian FastConformer speech model, pinned file by file to one revision.
 */
object ArmenianModel {
    /**
     * The commit hash in this URL repeats REVISION. Both must change together, or url() fetches
     * files the size and sha256 pins do not describe.
     */
    private val BASE get() =
        ServerUrls.of("armenian-model", "https://huggingface.co") + "/Vana-Labs/stt-fastconformer-armenian/resolve/" +
            "ec92cef52199c3874681321b13853e8fe602d23f/"

    /** The one commit every FILES pin reads. */
    const val REVISION = "ec92cef52199c3874681321b13853e8fe602d23f"

    /** Where it lands under the models dir. */
    const val FOLDER = "hearing/hy-fastconformer-1"

    /** The feature extractor. */
    private val FEATURES = HearingPin(
        name = "nemo80.onnx",
        size = 89_473,
        sha256 = "7ab6b0d1f57832e56f59aa7cab4289de50df7f8d5296cdfd281d9c9b7b8d73e0",
    )

    /** The vocabulary. */
    private val VOCAB = HearingPin(
        name = "vocab.txt",
        size = 12_946,
        sha256 = "221b1dd978a2d8f4fe8a8e185e400c09f98d71c887de9099cb2f1154d321416b",
    )

    val FILES = listOf(
        FEATURES,
        VOCAB,
        // The decoder and joint network.
        HearingPin(
            name = "decoder_joint-model.int8.onnx",
            size = 5_364_683,
            sha256 = "a1e80fa555db080211eb16a8294e341860946fe737a1d3b21521161aab6f89d4",
        ),
        // The 8-bit encoder.
        HearingPin(
            name = "encoder-model.int8.onnx",
            size = 131_113_381,
            sha256 = "0e562209a6ff4c0d04c761cc957f81e66f1ee95e1c4f1dbbe0285f696e5290d8",
        ),
    )

    /**
     * 89,473 + 12,946 + 5,364,683 + 131,113,381 = 136,580,483 bytes. That gives TOTAL_MB 136 and
     * NEEDS_FREE_BYTES 1,136,580,483.
     */
    val TOTAL_BYTES = FILES.sumOf { it.size }

    /** The total size in megabytes, rounded down. */
    val TOTAL_MB = (TOTAL_BYTES / 1_000_000).toInt()

    /** The free space needed: the files plus 1 GB of headroom. */
    val NEEDS_FREE_BYTES = TOTAL_BYTES + 1_000_000_000L

    /** The download URL of one pinned file. */
    fun url(pin: HearingPin): String = BASE + pin.name
}
