package dev.landarex.core.text

/**
 * Describes a parameter read: what it is, and which unit its number counts in.
 *
 * @property label    What is being read.
 * @property measure  What the number counts, or null when it has no measure.
 */
data class ParamText(val label: Wording, val measure: Measure?)
