package dev.landarex.voice

/** Decoded 16-bit PCM: interleaved [samples] at [sampleRate] Hz over [channels] channels. */
class Pcm(val sampleRate: Int, val channels: Int, val samples: ShortArray)
