/*
 * Builds the licence activation screen and decides when to leave it. ActivationScreen collects
 * four view-model flows (form state, licence status, gate state and support dialog state). It lays
 * out a brand column beside a glass pane, and their sizes switch at a height threshold and a width
 * threshold. The pane shows either the confirmation or the form above a footer, depending on
 * ui.activated. Every tap goes straight to a view-model method reference. The helper functions at
 * the end turn enum values into string resources.
 */
package dev.landarex.ui.screens

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.licence.ActivationProblem
import dev.landarex.core.licence.GateState
import dev.landarex.core.licence.InvalidReason
import dev.landarex.core.licence.KeyProblem
import dev.landarex.core.licence.OnlineCheckReason
import dev.landarex.core.licence.Validity
import dev.landarex.core.licence.VinBinding
import dev.landarex.core.licence.VinProblem
import dev.landarex.core.licence.VinState
import dev.landarex.licence.LicenceStatus
import dev.landarex.ui.ActivationViewModel
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.SupportSendDialog
import dev.landarex.ui.components.BrandLockup
import dev.landarex.ui.components.ButtonSize
import dev.landarex.ui.components.GhostButton
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import kotlinx.coroutines.delay

/** Heights below this use the tighter vertical padding and brand spacing. */
internal val SHORT_HEIGHT = 760.dp

/** Widths below this use the compact brand column and horizontal gaps. */
internal val COMPACT_WIDTH = 1_100.dp

/** The brand column's width; compacted when the screen is narrow. */
internal val BRAND_PANEL = 252.dp
/**
 * Used instead of BRAND_PANEL when the available width is under COMPACT_WIDTH, and it leaves 32dp
 * more for the glass pane.
 */
internal val BRAND_PANEL_COMPACT = 220.dp

/** Above this width the glass stops stretching. */
internal val GLASS_MAX_WIDTH = 1_040.dp

/** The brand lockup's row and mark sizes. */
private val LOCKUP_ROW = 52.dp
/**
 * LOCKUP_MARK goes to BrandLockup as its first argument, while LOCKUP_ROW is applied as a height
 * modifier on the lockup.
 */
private val LOCKUP_MARK = 34.dp

/** Row side-icon size — the VIN search glyph and the brand rows' marks. */
private val ROW_GLYPH = 20.dp

/** The activate button's narrowest width. */
private val ACTIVATE_MIN_WIDTH = 240.dp

/** The confirmation badge and its check mark. */
private val DONE_BADGE = 96.dp
/**
 * Inside the 96dp badge, the 56dp check leaves a 20dp ring of badge colour on each side, since (96
 * - 56) / 2 = 20.
 */
private val DONE_GLYPH = 56.dp

/** How long the confirmation is shown before handing off. */
private const val CONFIRMATION_MS = 1_600L

/** Quiet text on the brand column — section label and help line. */
private const val QUIET_ALPHA = 0.82f

/** The maker credit — the quietest line on the screen. */
private const val MADE_BY_ALPHA = 0.7f

/** A selected brand row's capsule. */
private const val PILL_ALPHA = 0.18f

/** Letter spacing of the found VIN. */
private val VIN_TRACKING = 1.5.sp

/**
 * The activation wizard: a brand column with the language choice and support,
 * and a glass pane holding the key and VIN inputs, or the confirmation once
 * activation succeeded.
 */
@Composable
fun ActivationScreen(onDone: () -> Unit, model: ActivationViewModel = hiltViewModel()) {
    // Each flow is collected with lifecycle awareness, so collection pauses while the screen is
    // below STARTED. Each delegated value recomposes the screen when it changes.
    val ui by model.ui.collectAsStateWithLifecycle()
    val status by model.licenceStatus.collectAsStateWithLifecycle()
    val gate by model.gateState.collectAsStateWithLifecycle()
    val support by model.support.collectAsStateWithLifecycle()
    // Confirmation first, then handoff; otherwise leave as soon as the gate is open
    // and nothing is in flight.
    LaunchedEffect(ui.activated, gate, ui.busy) {
        // The order of branches matters. Activated is tested first, so a gate that opens because
        // activation succeeded still gets the confirmation before handoff.
        when {
            ui.activated -> {
                // The effect is keyed on activated, gate and busy. A change to gate or busy during
                // the confirmation cancels the delay and starts it again from zero. If the screen
                // leaves composition, the cancelled delay never reaches onDone.
                delay(CONFIRMATION_MS)
                onDone()
            }
            // A locked gate or a request in flight keeps the driver here. Any other gate value
            // with busy false hands off at once, even on the first composition.
            gate == GateState.LOCKED || ui.busy -> {}
            else -> onDone()
        }
    }
    // The Box stacks the layout and the support dialog, so the dialog is drawn over everything.
    Box(
        Modifier
            .fillMaxSize()
            .onboardingBackdrop(),
    ) {
        // The safe-drawing insets are applied before measuring, so maxHeight and maxWidth exclude
        // system bars and cutouts.
        BoxWithConstraints(
            Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.safeDrawing),
        ) {
            // For example, 720dp of usable height is under 760, so short is true and the padding
            // uses Space.gutter. A 1000dp width is under 1100, so compact is true.
            val short = maxHeight < SHORT_HEIGHT
            val compact = maxWidth < COMPACT_WIDTH
            // tight serves both as the outer top, end and bottom padding and as the pane's inner
            // padding, so both shrink together on short screens.
            val tight = if (short) Space.gutter else Space.section
            Row(
                Modifier
                    .fillMaxSize()
                    .padding(
                        start = if (compact) Space.section else Space.page,
                        top = tight,
                        end = tight,
                        bottom = tight,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The brand column gets a fixed width and full height. Only its top spacing
                // depends on short.
                BrandSide(
                    short = short,
                    onSupport = model::openSupport,
                    Modifier
                        .width(if (compact) BRAND_PANEL_COMPACT else BRAND_PANEL)
                        .fillMaxHeight(),
                )
                // The gap between column and pane matches the start padding, Space.section when
                // compact and Space.page otherwise.
                Spacer(Modifier.width(if (compact) Space.section else Space.page))
                // weight(1f) gives the pane the rest of the row, and widthIn caps it at 1040dp.
                // With Arrangement.Start, any width beyond the cap is left empty at the end.
                GlassPane(
                    Modifier
                        .weight(1f)
                        .widthIn(max = GLASS_MAX_WIDTH)
                        .fillMaxHeight(),
                ) {
                    // The column fills the pane so the weighted spacer below can push the footer
                    // to the bottom edge.
                    Column(Modifier.fillMaxSize().padding(tight)) {
                        if (ui.activated) {
                            Activated()
                        } else {
                            ActivationForm(ui, status, model)
                            // The form is a ColumnScope extension, so it can lay out its own
                            // children. This spacer soaks up the leftover height, keeping the
                            // Footer pinned at the bottom.
                            Spacer(Modifier.weight(1f))
                            Footer(ui, status, model)
                        }
                    }
                }
            }
        }
        // Composed on every pass. The dialog receives the support state and the send, open and
        // dismiss references positionally, followed by the note text.
        SupportSendDialog(
            support,
            model::sendSupport,
            model::openSupport,
            model::dismissSupport,
            stringResource(R.string.l_support_note),
        )
    }
}

/** The brand column: the lockup, the language choice, the support row and the credits. */
@Composable
private fun BrandSide(
    short: Boolean,
    onSupport: () -> Unit,
    modifier: Modifier,
) {
    // The column sits on the backdrop, so onPrimary is the foreground colour for all its text and
    // rows.
    val onSurface = LocalCarColors.current.onPrimary
    val type = LocalCarType.current
    val context = LocalContext.current
    // The remember has no key, so one LanguagePrefs instance lives as long as this composable
    // stays in composition.
    val langPrefs = remember { LanguagePrefs(context) }
    // The first locale of the current configuration is the one whose language the rows and the
    // restart check compare against.
    val appLocale = LocalConfiguration.current.locales.get(0)
    // An explicit choice wins; on SYSTEM the row matching the device language is marked.
    val resolved = if (langPrefs.choice != AppLanguage.SYSTEM) langPrefs.choice
        else AppLanguage.entries.firstOrNull { it.tag == appLocale?.language } ?: AppLanguage.ENGLISH
    // On short screens the lockup sits closer to the top edge.
    val lockupGap = if (short) Space.tight else Space.gap
    Column(
        modifier = modifier.padding(top = lockupGap, bottom = Space.tight),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The lockup is tinted with the same foreground colour as the rows.
        BrandLockup(LOCKUP_MARK, Modifier.height(LOCKUP_ROW), onSurface)
        // A short screen also narrows the gap between the lockup and the language label.
        Spacer(Modifier.height(if (short) Space.section else Space.page))
        Text(
            text = stringResource(R.string.l_activation_language),
            color = onSurface.copy(alpha = QUIET_ALPHA),
            style = type.label,
            modifier = Modifier.padding(start = Space.snug, bottom = Space.tight),
        )
        // Rows are spaced by Space.tight. No row stores SYSTEM, so one tap leaves an explicit
        // choice in place.
        Column(
            verticalArrangement = Arrangement.spacedBy(Space.tight),
        ) {
            // The three languages are listed in a fixed order, independent of AppLanguage.entries.
            for (choice in listOf(AppLanguage.ARMENIAN, AppLanguage.RUSSIAN, AppLanguage.ENGLISH)) {
                // The check icon and the selected capsule both follow resolved, so exactly one row
                // is marked. That row is the stored choice, or the device-language match on
                // SYSTEM.
                BrandRow(
                    stringResource(choice.label),
                    if (choice == resolved) CarIcons.check else null,
                    choice == resolved,
                    Role.RadioButton,
                ) {
                    // The choice is stored before any restart, so it is already written when
                    // recreate runs. If the context is not an Activity, the safe cast yields null
                    // and only the stored value changes.
                    langPrefs.choice = choice
                    // Only restart when the picked language differs from the one in use.
                    if (choice.tag != appLocale?.language) {
                        (context as? Activity)?.recreate()
                    }
                }
            }
        }
        // The weighted spacer pushes the support row, the help line and the credit to the bottom
        // of the column.
        Spacer(Modifier.weight(1f))
        // The support row never shows the selected capsule. Its tap calls the openSupport
        // reference passed in from the screen.
        BrandRow(
            stringResource(R.string.s_support_send),
            CarIcons.backup,
            false,
            Role.Button,
            onSupport,
        )
        Spacer(Modifier.height(Space.tight))
        // The help line is limited to three lines. With no overflow set, extra text is clipped.
        Text(
            text = stringResource(R.string.l_activation_help),
            color = onSurface.copy(alpha = QUIET_ALPHA),
            style = type.caption,
            maxLines = 3,
            modifier = Modifier.padding(start = Space.snug),
        )
        Spacer(Modifier.height(Space.snug))
        // The credit uses the lower alpha of the two quiet lines.
        Text(
            text = stringResource(R.string.s_onboard_made_by),
            color = onSurface.copy(alpha = MADE_BY_ALPHA),
            style = type.caption,
            modifier = Modifier.padding(start = Space.snug),
        )
    }
}

/** A tappable row in the brand column: a label and, when [check] is set, a trailing icon. */
@Composable
private fun BrandRow(
    label: String,
    check: ImageVector?,
    selected: Boolean,
    selection: Role,
    action: () -> Unit,
) {
    // One colour serves the label, the icon, the ripple and the capsule, at PILL_ALPHA for the
    // capsule.
    val veil = LocalCarColors.current.onPrimary
    val type = LocalCarType.current
    val shape = CarShapes.button
    // clip comes before clickable, so the ripple stays inside the button shape. The minimum height
    // keeps even a one-line row at the touch target size.
    val rowTag =
        Modifier.fillMaxWidth().heightIn(min = LocalCarDimens.current.touchTarget).clip(shape)
            // The selected row carries a quiet capsule.
            .then(if (selected) Modifier.background(veil.copy(alpha = PILL_ALPHA), shape) else Modifier)
    // Padding is applied after clickable, so the whole row, padding included, responds to taps.
    Row(
        rowTag.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = ripple(color = veil),
            role = selection,
            onClick = action,
        ).padding(horizontal = Space.snug, vertical = Space.tight),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted label takes all width not used by the icon, so the icon stays at the
        // trailing edge. Long labels wrap to two lines and then get an ellipsis.
        Text(
            text = label,
            color = veil,
            style = type.bodyStrong.copy(
                fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
            ),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
        // The spacer is added only with the icon, so rows without an icon have no dangling gap.
        if (check != null) {
            Spacer(Modifier.width(Space.tight))
            Icon(
                check,
                null,
                tint = veil,
                modifier = Modifier.size(ROW_GLYPH),
            )
        }
    }
}

/** The action row: re-check (only with a stored token and a built-in public key) and activate. */
@Composable
internal fun Footer(ui: ActivationViewModel.Ui, status: LicenceStatus, model: ActivationViewModel) {
    // The minimum height keeps the row steady when the re-check button is absent.
    Row(
        Modifier.fillMaxWidth().heightIn(min = LocalCarDimens.current.primaryAction),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a stored token or a built-in public key, no re-check button is shown and only
        // Activate remains.
        if (status.hasToken && status.publicKeyBuiltIn) {
            // While busy, the label switches to its in-progress text and the button is disabled,
            // so a second check cannot start.
            val checkLabel = stringResource(if (ui.busy) R.string.l_checking else R.string.l_check_again)
            SecondaryButton(
                text = checkLabel, onClick = model::checkAgain, icon = CarIcons.refresh,
                enabled = !ui.busy,
            )
        }
        // The spacer keeps Activate at the end whether or not the re-check button is present.
        Spacer(Modifier.weight(1f))
        // Activate uses the same busy flag, so both buttons show progress together.
        val actLabel = stringResource(if (ui.busy) R.string.l_activating else R.string.l_activate)
        PrimaryButton(
            text = actLabel,
            onClick = model::activate,
            modifier = Modifier.widthIn(min = ACTIVATE_MIN_WIDTH),
            icon = CarIcons.bolt,
            // Off while busy or while the VIN is still being searched for.
            enabled = !ui.busy && ui.vinStep != ActivationViewModel.VinStep.SEARCHING,
            hero = true,
        )
    }
}

/** The VIN that was read from the car, with where it came from. */
@Composable
private fun VinFound(vin: String, source: String) {
    // Shown when vinStep is FOUND. The form passes empty strings when the found VIN or its source
    // is null.
    val carColors = LocalCarColors.current
    val type = LocalCarType.current
    PanelTitle(stringResource(R.string.l_vin_label))
    Spacer(Modifier.height(Space.tight))
    // The VIN is set in monospace on a single line, so its characters line up.
    Text(
        text = vin,
        color = carColors.textPrimary,
        style = type.title.copy(fontFamily = FontFamily.Monospace, letterSpacing = VIN_TRACKING),
        maxLines = 1,
    )
    // The source is substituted into the read-from string and may wrap to two lines before an
    // ellipsis.
    Text(
        text = stringResource(R.string.l_vin_read_from, source),
        color = carColors.textMuted,
        style = type.caption,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis,
    )
}

/** A short helper line above an input. */
@Composable
private fun Explanation(text: String) {
    // The helper line is followed by a small gap, so the input below does not touch it.
    val type = LocalCarType.current
    Text(text, color = LocalCarColors.current.textSecondary, style = type.label)
    Spacer(Modifier.height(Space.snug))
}

/** An input's error line. */
@Composable
private fun Problem(text: String) {
    // The top padding separates the error from the input it belongs to.
    val type = LocalCarType.current
    Text(
        text,
        color = LocalCarColors.current.danger,
        style = type.label,
        modifier = Modifier.padding(top = Space.tight),
    )
}

/**
 * Shown while vinStep is SEARCHING. The ghost button calls onSkip, which the form wires to
 * model.typeVin, so the driver can type the VIN instead of waiting.
 */
@Composable
private fun VinSearching(onSkip: () -> Unit) {
    val carColors = LocalCarColors.current
    val type = LocalCarType.current
    PanelTitle(stringResource(R.string.l_vin_label))
    Spacer(Modifier.height(Space.snug))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Icon(CarIcons.search, null, tint = carColors.primaryBright, modifier = Modifier.size(ROW_GLYPH))
        Spacer(Modifier.width(Space.tight))
        Text(
            text = stringResource(R.string.l_vin_searching),
            color = carColors.textSecondary,
            style = type.body,
            modifier = Modifier.weight(1f),
        )
        GhostButton(
            text = stringResource(R.string.l_vin_type_instead),
            onClick = onSkip,
            icon = CarIcons.edit,
        )
    }
}

/**
 * Shown while vinStep is TYPING. It stacks the reason for typing, the input with a read-again
 * button, any format problem, and the check-digit callout.
 */
@Composable
private fun VinTyped(ui: ActivationViewModel.Ui, model: ActivationViewModel) {
    val carColors = LocalCarColors.current
    val type = LocalCarType.current
    // Why the VIN has to be typed.
    when {
        // A read still in progress outranks the typed-because reason. If no branch matches, no
        // explanation line appears.
        ui.searching -> Explanation(stringResource(R.string.l_vin_still_reading))
        ui.typedBecause == ActivationViewModel.TypedBecause.NOT_FOUND ->
            Explanation(stringResource(R.string.l_vin_not_found))
        ui.typedBecause == ActivationViewModel.TypedBecause.NO_HELPER ->
            Explanation(stringResource(R.string.l_vin_no_helper))
    }
    Row(
        Modifier,
        verticalAlignment = Alignment.Bottom,
    ) {
        // The field shows ui.typedVin, and every edit goes to model.onVin. It uses an ASCII
        // keyboard, and its IME action is Done because it is the last input.
        WizardField(
            stringResource(R.string.l_vin_label),
            ui.typedVin,
            model::onVin,
            null,
            false,
            "",
            Modifier.weight(1f),
            stringResource(R.string.l_vin_placeholder),
            KeyboardType.Ascii,
            ImeAction.Done,
        )
        // The read-again button sits bottom-aligned with the field. It is disabled while a read is
        // running, so reads cannot overlap.
        Spacer(Modifier.width(Space.gap))
        GhostButton(
            text = stringResource(R.string.l_vin_read_again),
            onClick = model::readVin,
            icon = CarIcons.refresh,
            enabled = !ui.searching,
            size = ButtonSize.Regular,
        )
    }
    // Only one format problem is shown at a time, mapped through vinProblemText.
    ui.vinProblem?.let { Problem(stringResource(vinProblemText(it))) }
    // Asks the driver to confirm the typed VIN despite its check digit, or to read it again.
    if (ui.checkDigitWarning) {
        Spacer(Modifier.height(Space.snug))
        // The warning callout repeats the read-again action next to its text, so the driver can
        // re-read without looking back up.
        Callout(icon = CarIcons.attention, color = carColors.warning) {
            VinTypedCallout(type, carColors, ui, model)
            Spacer(Modifier.height(Space.tight))
            GhostButton(
                text = stringResource(R.string.l_vin_read_again),
                onClick = model::readVin,
                icon = CarIcons.refresh,
                enabled = !ui.searching,
            )
        }
    }
}

/**
 * Maps each VIN format problem to its error string. The when is an expression over an enum with no
 * else branch, so a new VinProblem value will not compile until it is mapped here.
 */
private fun vinProblemText(problem: VinProblem): Int = when (problem) {
    VinProblem.EMPTY -> R.string.l_vin_problem_empty
    VinProblem.TOO_SHORT -> R.string.l_vin_problem_short
    VinProblem.TOO_LONG -> R.string.l_vin_problem_long
    VinProblem.LETTER_I_O_OR_Q -> R.string.l_vin_problem_ioq
    VinProblem.NOT_A_LETTER_OR_DIGIT -> R.string.l_vin_problem_symbol
}

/** The error text for a key problem. */
private fun keyProblemText(problem: KeyProblem): Int = when (problem) {
    // Like the VIN mapping, this when has no else branch, so a new key problem will not compile
    // until it has a string here.
    KeyProblem.EMPTY -> R.string.l_key_problem_empty
    KeyProblem.WRONG_LENGTH -> R.string.l_key_problem_length
    KeyProblem.UNKNOWN_PREFIX -> R.string.l_key_problem_prefix
    KeyProblem.NOT_A_KEY_SYMBOL -> R.string.l_key_problem_symbol
    KeyProblem.CHECKSUM_MISMATCH -> R.string.l_key_problem_checksum
}

/** The server's answer as a sentence. */
private fun problemText(problem: ActivationProblem): Int = when (problem) {
    // Each server answer has its own string. SERVER_ERROR's string takes a format argument, which
    // the form fills with the HTTP status.
    ActivationProblem.WRONG_KEY -> R.string.l_error_wrong_key
    ActivationProblem.WRONG_VIN -> R.string.l_error_wrong_vin
    ActivationProblem.BOUND_TO_OTHER_CAR -> R.string.l_error_bound_to_other_car
    ActivationProblem.REVOKED -> R.string.l_error_revoked
    ActivationProblem.EXPIRED -> R.string.l_error_expired
    ActivationProblem.NO_INTERNET -> R.string.l_error_no_internet
    ActivationProblem.TOO_MANY_ATTEMPTS -> R.string.l_error_too_many
    ActivationProblem.SERVER_ERROR -> R.string.l_error_server
    ActivationProblem.ANSWER_NOT_VERIFIED -> R.string.l_error_not_verified
    ActivationProblem.NO_PUBLIC_KEY -> R.string.l_error_no_public_key
}

/** The last four characters of the bound VIN and of the car's VIN when they disagree. */
private fun typedVinContradicted(status: LicenceStatus): Pair<String, String>? {
    // Only a MISMATCH state produces a notice. Any other VIN state returns null, and the form then
    // falls back to the lock reason.
    if (status.vinState != VinState.MISMATCH) return null
    // Both VINs must be known to name the mismatch.
    val boundVin = status.boundVin ?: return null
    val carVin = status.carVin ?: return null
    // The pair is (bound, car), the order in which the mismatch string receives them.
    return VinBinding.lastFour(boundVin) to VinBinding.lastFour(carVin)
}

/**
 * Why the app is locked, or null when there is nothing to explain.
 */
private fun lockedBecause(status: LicenceStatus): Int? {
    // A missing public key is reported first, even when validity is Valid.
    if (!status.publicKeyBuiltIn) return R.string.l_error_no_public_key
    // Unactivated and Valid give null, so the form shows no lock notice.
    return when (val validity = status.validity) {
        Validity.Unactivated -> null
        is Validity.Valid -> null
        is Validity.NeedsOnlineCheck -> when (validity.reason) {
            OnlineCheckReason.TOKEN_EXPIRED -> R.string.l_locked_token_expired
            OnlineCheckReason.CLOCK_WENT_BACK -> R.string.l_locked_clock_went_back
            OnlineCheckReason.CLOCK_BEHIND_SERVER -> R.string.l_locked_clock_behind
        }
        is Validity.Invalid -> when (validity.reason) {
            InvalidReason.NO_PUBLIC_KEY -> R.string.l_error_no_public_key
            // Malformed, badly signed and wrong-version tokens all share one unreadable message.
            InvalidReason.MALFORMED, InvalidReason.BAD_SIGNATURE, InvalidReason.WRONG_VERSION ->
                R.string.l_locked_unreadable
            InvalidReason.OTHER_CAR -> R.string.l_locked_other_car
            InvalidReason.OTHER_INSTALL -> R.string.l_locked_other_install
            // An ended licence and an expired one share the server's expired text.
            InvalidReason.LICENCE_ENDED, InvalidReason.EXPIRED -> R.string.l_error_expired
            InvalidReason.REVOKED -> R.string.l_error_revoked
            InvalidReason.BOUND_TO_OTHER_CAR -> R.string.l_error_bound_to_other_car
            InvalidReason.MOVED -> R.string.l_locked_moved
            InvalidReason.TOKEN_REJECTED -> R.string.l_locked_token_rejected
        }
    }
}

/** The confirmation shown once activation succeeded. */
@Composable
internal fun ColumnScope.Activated() {
    // Equal weighted spacers above and below centre the badge and texts vertically in the pane.
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Spacer(Modifier.weight(1f))
    // The badge is a filled circle in the success colour, centred horizontally with
    // ColumnScope.align.
    Box(
        Modifier
            .align(Alignment.CenterHorizontally)
            .size(DONE_BADGE)
            .background(colors.success, CircleShape),
        contentAlignment = Alignment.Center,
    ) { Icon(CarIcons.check, null, tint = colors.onPrimary, modifier = Modifier.size(DONE_GLYPH)) }
    Spacer(Modifier.height(Space.section))
    Text(
        stringResource(R.string.l_activated_title),
        color = colors.textPrimary,
        style = type.headline,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(Space.tight))
    Text(
        stringResource(R.string.l_activated_body),
        color = colors.textSecondary,
        style = type.body,
        textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.weight(1f))
}

/** The activation form: notices, the key and VIN panels, consent and the server's problem. */
@Composable
internal fun ColumnScope.ActivationForm(ui: ActivationViewModel.Ui, status: LicenceStatus, model: ActivationViewModel) {
    // The form is a ColumnScope extension, so the caller's column holds its children directly. At
    // most one notice precedes the key and VIN panels.
    val carColors = LocalCarColors.current
    val type = LocalCarType.current
    // A VIN mismatch is shown instead of the lock reason.
    typedVinContradicted(status)?.let { (bound, car) ->
        Callout(icon = CarIcons.attention, color = carColors.warning) {
            Text(stringResource(R.string.l_vin_mismatch, bound, car), color = carColors.textPrimary, style = type.body)
        }
        // The let's value is the Spacer call's Unit, which is never null, so the lock-reason
        // branch runs only when typedVinContradicted returned null.
        Spacer(Modifier.height(Space.gap))
    } ?: lockedBecause(status)?.let { reason ->
        Callout(icon = CarIcons.attention, color = carColors.warning) {
            Text(stringResource(reason), color = carColors.textPrimary, style = type.body)
        }
        Spacer(Modifier.height(Space.gap))
    }
    // The key field's Next action leads on toward the VIN input. A key problem appears just under
    // the field, inside the same panel.
    Panel(Modifier.fillMaxWidth()) {
        WizardField(
            stringResource(R.string.l_key_label),
            ui.key,
            model::onKey,
            null,
            false,
            "",
            Modifier.fillMaxWidth(),
            stringResource(R.string.l_key_placeholder),
            KeyboardType.Ascii,
            ImeAction.Next,
        )
        ui.keyProblem?.let { Problem(stringResource(keyProblemText(it))) }
    }
    Spacer(Modifier.height(Space.gap))
    Panel(Modifier.fillMaxWidth()) {
        // The when covers every VinStep, so exactly one VIN panel is shown.
        when (ui.vinStep) {
            ActivationViewModel.VinStep.SEARCHING -> VinSearching(
                onSkip = model::typeVin,
            )
            // orEmpty turns a null VIN or source into an empty string, so VinFound always receives
            // text.
            ActivationViewModel.VinStep.FOUND -> VinFound(vin = ui.foundVin.orEmpty(), source = ui.foundSource.orEmpty())
            ActivationViewModel.VinStep.TYPING -> VinTyped(ui = ui, model = model)
        }
    }
    Spacer(Modifier.height(Space.gap))
    // The consent line is always shown between the VIN panel and any server problem.
    Text(
        stringResource(R.string.l_consent),
        color = carColors.textSecondary,
        style = type.body,
        modifier = Modifier.padding(horizontal = Space.hair),
    )
    // A server error carries its HTTP status in the message.
    ui.problem?.let { p ->
        Spacer(Modifier.height(Space.gap))
        Callout(icon = CarIcons.attention, color = carColors.danger) {
            Text(
                text = if (p == ActivationProblem.SERVER_ERROR) {
                    // A missing problemStatus is shown as "0". For example, a null status puts "0"
                    // into the server-error sentence.
                    stringResource(R.string.l_error_server, (ui.problemStatus ?: 0).toString())
                } else {
                    stringResource(problemText(p))
                },
                color = carColors.textPrimary,
                style = type.body,
            )
        }
    }
}
