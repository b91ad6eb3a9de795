package dev.landarex.core.licence

/** One place looked in for a VIN, and what came of it. */
data class VinLook(val source: String, val verdict: VinVerdict)
