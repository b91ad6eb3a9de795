/*
 * Draws two buttons in the caller's row, and both hide the prompt by writing false to
 * openDelegate. The second also starts a permission request through the caller's launcher, whose
 * result arrives as a map from permission name to grant flag.
 */
package dev.landarex.ui.screens

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import dev.landarex.R
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton

/** Buttons of the location prompt dialog: close it, or close it and request
 *  the fine and coarse location permissions. */
@Composable
internal fun RowScope.LocationPromptButtons(launcher: ManagedActivityResultLauncher< Array<String>, Map<String, Boolean>>, openDelegate: MutableState<Boolean>,
) {

                // Dismissing only changes the shared state; no permission is requested.
                GhostButton(stringResource(R.string.s_close), onClick =  { openDelegate.value = false })
                // The prompt is marked closed before launch, so it is already hidden when the
                // system permission dialog appears. Both permissions are requested together, which
                // on newer Android lets the user grant approximate location alone.
                PrimaryButton(
                    text = stringResource(R.string.s_detail_allow_location),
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
