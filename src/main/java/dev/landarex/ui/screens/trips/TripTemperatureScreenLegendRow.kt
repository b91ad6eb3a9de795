/*
 * Composes a legend row by hand. It reads the composer's key hash, locals and materialized
 * modifier, then emits one layout node with a row measure policy. Inside that node it places two
 * textSecondary dots of different sizes, separated by a fixed-width spacer.
 */
package dev.landarex.ui.screens.trips

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import dev.landarex.ui.theme.CarColors

internal class TripTemperatureScreenLegendRow(private val colors: CarColors) :
    Function2<Composer, Int, Unit> {

    override fun invoke(composer: Composer, changed: Int) {
        // Nothing changed and the composer may skip: keep the previous output.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        val companion = Modifier
        // Children are packed from the start edge and centered vertically.
        val policy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val modifier = composer.materializeModifier(companion)
        val factory = ComposeUiNode.Constructor
        // Emits the row layout node: a small and a big dot separated by a gap.
        composer.startReusableNode()
        // A node is created only while inserting; on recomposition the existing node is reused and
        // only the setters below update it.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        // The remembered slot holds the last key hash applied, so SetCompositeKeyHash runs only on
        // insert or when the hash has changed.
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            composer.updateRememberedValue(compoundKeyHash)
            composer.apply(compoundKeyHash, ComposeUiNode.SetCompositeKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(modifier, ComposeUiNode.SetModifier)
        Dot(colors.textSecondary, SMALL_DOT, composer, 48)
        Spacer(companion.width(DOT_GAP), composer, 6)
        Dot(colors.textSecondary, BIG_DOT, composer, 48)
        // Closes the node opened by startReusableNode; the dots and spacer emitted in between
        // become its children.
        composer.endNode()
    }
}
