package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton

/** Buttons of the location prompt dialog: close it, or close it and request
 *  the fine and coarse location permissions. */
internal class LocationPrompt3(val launcher: ManagedActivityResultLauncher< Array<String>, Map<String, Boolean>>, val openDelegate: MutableState<Boolean>,
) : Function3<RowScope, Composer, Int, Unit> {
    override fun invoke(p1: RowScope, p2: Composer, p3: Int) {

                GhostButton(stringResource(R.string.s_close), onClick =  { openDelegate.value = false })
                // The dialog is closed before the request starts, so it stays closed whatever the
                // user answers in the system prompt.
                PrimaryButton(
                    label = stringResource(R.string.s_detail_allow_location),
                    onClick =  {
                        openDelegate.value = false
                        launcher.launch(
                            arrayOf(
                                android.Manifest.permission.ACCESS_FINE_LOCATION,
                                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            ),
                        )
                    },
                    size = ButtonSize.Regular,
                )

    }
}
