package dev.landarex.ui.screens

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Storage
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LifecycleResumeEffect
import dev.landarex.R
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarMotion
import dev.landarex.ui.theme.Space

@Composable
internal fun ColumnScope.PermissionsStep(model: TripsViewModel, active: Boolean) {
    val ctx = LocalContext.current
    val c = LocalCarColors.current

    // remember keeps this first read across recompositions; only resume and the launcher callbacks
    // refresh it.
    var hasWrite by remember { mutableStateOf(storageHeld(ctx)) }
    var hasLocation by remember { mutableStateOf(model.hasLocationPermission()) }

    // Grants may change outside the app (system settings), so re-read them on every resume.
    LifecycleResumeEffect(Unit) {
        hasWrite = storageHeld(ctx)
        hasLocation = model.hasLocationPermission()
        // Nothing to undo on pause; the empty block is there because LifecycleResumeEffect
        // requires onPauseOrDispose.
        onPauseOrDispose { }
    }

    // The returned boolean is ignored in favour of re-reading storageHeld, so the row shows the
    // actual grant.
    val storageLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasWrite = storageHeld(ctx)
        model.onStoragePermissionResult()
    }
    val locationLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
        hasLocation = model.hasLocationPermission()
        model.onLocationPermissionResult()
    }
    // The per-permission result map is ignored; both grants are re-read and both model callbacks
    // fire, even if the user denied one of them.
    val allLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        hasWrite = storageHeld(ctx)
        hasLocation = model.hasLocationPermission()
        model.onStoragePermissionResult()
        model.onLocationPermissionResult()
    }
    // Ranges 0..2; at 2 the header hides the allow-all button.
    val granted = listOf(hasWrite, hasLocation).count { it }

    StepHeader(
        stringResource(R.string.s_onboard_permissions_title),
        stringResource(R.string.s_onboard_permissions_subtitle),
        active,
    ) {
        Text("$granted/2", color = c.textSecondary)
        if (granted < 2) {
            TextButton(onClick = {
                allLauncher.launch(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                )
            }) {
                Text(stringResource(R.string.s_perm_allow_all))
            }
        }
    }
    StepBody {
        Panel(Modifier.fillMaxWidth(), Space.hair) {
            PermissionRow(
                Icons.Outlined.Storage,
                stringResource(R.string.s_perm_storage),
                stringResource(R.string.s_perm_storage_desc),
                hasWrite,
                true,
            ) {
                storageLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
            PermissionRow(
                Icons.Outlined.LocationOn,
                stringResource(R.string.s_perm_location),
                stringResource(R.string.s_perm_location_desc),
                hasLocation,
                false,
            ) {
                locationLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            }
        }
    }
}

@Composable
internal fun StepContent(step: OnboardingStep, modifier: Modifier, content: @Composable (OnboardingStep) -> Unit) {
    val motion = LocalCarMotion.current
    // Direction comes from enum ordinal, so the declaration order of OnboardingStep decides which
    // way a step slides. The outgoing step moves only half its width (a 400 px wide step shifts
    // 200 px) while the incoming one enters from a full width away.
    AnimatedContent(
        targetState = step,
        modifier = modifier,
        transitionSpec = {
            val forward = targetState.ordinal > initialState.ordinal
            if (!motion.enabled) {
                // With motion disabled, zero-length tweens swap steps instantly while still going
                // through AnimatedContent.
                fadeIn(tween(0)) togetherWith fadeOut(tween(0))
            } else {
                // Forward steps slide in from the right and push the old one left; backward mirrors it.
                (fadeIn(tween(280, 60)) +
                    slideInHorizontally(tween(320)) { d -> if (forward) d else -d }) togetherWith
                    (fadeOut(tween(120)) +
                        slideOutHorizontally(tween(200)) { d -> if (forward) -d / 2 else d / 2 })
            }
        },
        label = "onboardingStep",
    ) { shown -> content(shown) }
}
