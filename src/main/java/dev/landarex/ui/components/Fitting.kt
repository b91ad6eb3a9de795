package dev.landarex.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Lays out a pair of children either side by side or one below the other, as decided by
 * [EndOrBelowPolicy]. The content is expected to have two children.
 */
@Composable
fun BesideOrBelow(
    /** The gap between the pair, side by side. */
    gap: Dp,
    modifier: Modifier = Modifier,
    inset: Dp = 0.dp,
    content: @Composable () -> Unit,
) {
    // Keyed on gap and inset, so one policy instance is kept across recompositions and rebuilt
    // only when either value changes. atEnd is fixed here, so it needs no key.
    val policy = remember(gap, inset) { EndOrBelowPolicy(gap, inset, atEnd = false) }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}

/**
 * The same pairing as [BesideOrBelow], with the second child pushed to the end edge.
 */
@Composable
fun EndOrBelow(
    /** The gap between the pair, side by side. */
    gap: Dp,
    modifier: Modifier = Modifier,
    /** Defaults to [gap]. */
    inset: Dp = gap,
    content: @Composable () -> Unit,
) {
    // Differs from BesideOrBelow only in passing true for atEnd, and in inset defaulting to gap.
    val policy = remember(gap, inset) { EndOrBelowPolicy(gap, inset, atEnd = true) }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}

/**
 * A label and its value, placed beside each other or stacked, as decided by
 * [LabelBesideValuePolicy].
 */
@Composable
fun LabelBesideValue(
    /** The gap between the pair, side by side. */
    gap: Dp,
    inset: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Keyed on both values that feed the policy, so a change to either rebuilds it.
    val policy = remember(gap, inset) { LabelBesideValuePolicy(gap, inset) }
    Layout(content = content, modifier = modifier, measurePolicy = policy)
}
