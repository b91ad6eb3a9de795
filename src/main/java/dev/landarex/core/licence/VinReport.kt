/*
 * Pairs a list of VIN candidates with a list of text notes as one value.
 */
package dev.landarex.core.licence

data class VinReport(val candidates: List<VinCandidate>, val notes: List<String>)
