/*
 * Exposes the view model's translation permission grant as a no-argument callback.
 */
package dev.landarex.ui.screens

import dev.landarex.ui.FeaturesViewModel

internal class TranslationPermissionGrant(
    private val viewModel: FeaturesViewModel,
) : () -> Unit {
    override fun invoke() {
        viewModel.grantTranslationPermission()
    }
}
