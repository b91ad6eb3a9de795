/*
 * Packs the arguments of one of two composable bodies into a single Function2 object, so they can
 * be replayed each time Compose calls it with a Composer and change bits. Each public constructor
 * fixes kind and chooses which typed value goes into the untyped first and second slots. invoke
 * reads kind and casts those slots back before delegating, so a constructor and its branch must
 * agree on slot types.
 */
package dev.landarex.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

import dev.landarex.cluster.TemplateStills
import dev.landarex.core.cluster.ThemeInfo
import dev.landarex.ui.screens.`ClusterTemplateCard$lambda$19`

/**
 * Recomposition lambda for an icon button or a cluster template card; [kind] selects which body runs.
 */
internal class ControlsLambda11 private constructor(
    private val kind: Int,
    private val first: Any?,
    private val label: String,
    private val enabled: Boolean,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val second: Any?,
    private val value: Int,
    private val changed: Int,
) : Function2<Composer, Int, Any?> {

    /**
     * Kind 1 puts the ThemeInfo in first and the TemplateStills in second, which is the pairing
     * the card branch of invoke casts back. Any kind other than 0 reaches that branch.
     */
    constructor(
        info: ThemeInfo,
        label: String,
        enabled: Boolean,
        stills: TemplateStills,
        onClick: () -> Unit,
        modifier: Modifier,
        value: Int,
        changed: Int,
    ) : this(1, info, label, enabled, onClick, modifier, stills, value, changed)

    /**
     * Kind 0 puts icon in first and content in second, matching the casts in the icon-button
     * branch.
     */
    constructor(
        label: String,
        icon: ImageVector,
        enabled: Boolean,
        onClick: () -> Unit,
        modifier: Modifier,
        content: Function2<Composer, Int, Unit>,
        value: Int,
        changed: Int,
    ) : this(0, icon, label, enabled, onClick, modifier, content, value, changed)

    override fun invoke(composer: Composer, changedBits: Int): Any? {
        return when (kind) {
            0 -> `controlsIconButton$lambda$46`(
                label, first as ImageVector, enabled, onClick, modifier,
                second as Function2<Composer, Int, Unit>, value, changed, composer, changedBits,
            )
            else -> `ClusterTemplateCard$lambda$19`(
                first as ThemeInfo, label, enabled, second as TemplateStills,
                onClick, modifier, value, changed, composer, changedBits,
            )
        }
    }
}
