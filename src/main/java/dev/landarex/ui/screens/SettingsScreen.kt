/*
 * Builds the Settings screen as two panes: a left column with a search field over the category
 * list, and a right scrolling pane that shows only the selected category's content. SettingsScreen
 * owns the query and the selected category as saveable state and passes them down. CategoryPane
 * reports each pick back, and the pick either switches the right pane or asks the Navigator for
 * another destination. CategoryContent then reads the trips, features and main view model flows
 * and lays out link cards, switches and sub-cards, with LocalFeatures flags deciding which parts
 * appear. Taps are forwarded to view model methods or Navigator calls rather than handled here.
 */
package dev.landarex.ui.screens

import android.content.ActivityNotFoundException
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dev.landarex.R
import dev.landarex.core.language.HeadUnitLanguage
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.TripsText
import dev.landarex.ui.AppLanguage
import dev.landarex.ui.ContributionCard
import dev.landarex.ui.Destination
import dev.landarex.ui.FeaturesViewModel
import dev.landarex.ui.LanguagePrefs
import dev.landarex.ui.LocalFeatures
import dev.landarex.ui.MainViewModel
import dev.landarex.ui.Navigator
import dev.landarex.ui.TripsViewModel
import dev.landarex.ui.components.ActionStyle
import dev.landarex.ui.components.BydCard
import dev.landarex.ui.components.IconTile
import dev.landarex.ui.components.PrimaryButton
import dev.landarex.ui.components.ScreenHeader
import dev.landarex.ui.components.ScrollPane
import dev.landarex.ui.components.SearchField
import dev.landarex.ui.components.SecondaryButton
import dev.landarex.ui.components.SectionCard
import dev.landarex.ui.components.SegmentedControl
import dev.landarex.ui.components.SelectableRow
import dev.landarex.ui.components.SettingActionRow
import dev.landarex.ui.components.SettingDivider
import dev.landarex.ui.components.SettingNote
import dev.landarex.ui.components.SettingSwitch
import dev.landarex.ui.components.ToggleRow
import dev.landarex.ui.components.overhangTapMargins
import dev.landarex.ui.text.said
import dev.landarex.platform.LocaleSettingsPage
import dev.landarex.ui.theme.CarIcons
import dev.landarex.ui.theme.CarShapes
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarDimens
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space
import dev.landarex.ui.theme.ThemeMode

/**
 * Settings: a searchable category list beside the selected category's content.
 */
@Composable
fun SettingsScreen(
    main: MainViewModel,
    trips: TripsViewModel,
    features: FeaturesViewModel,
    navigator: Navigator,
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
) {
    val dims = LocalCarDimens.current
    // Both the query and the selected category use rememberSaveable, so they survive configuration
    // changes and recreation. The enum can be saved directly because Kotlin enums are Serializable
    // on the JVM.
    var search by rememberSaveable { mutableStateOf("") }
    // CAR is the starting category; the tier check below replaces it when the current features
    // hide it.
    var selected by rememberSaveable { mutableStateOf(SettingsCategory.CAR) }
    // The feature set is read once here so that the fallback check and its replacement use the
    // same flags.
    val features2 = LocalFeatures.current

    // Categories hidden by the tier never show — fall back to the first one
    // the tier allows.
    if (!selected.shownWith(features2)) {
        // Assigning state during composition triggers another recomposition with the allowed
        // category. The order of entries decides the fallback: if CAR is hidden but ENERGY is
        // shown, ENERGY becomes selected. first throws when nothing passes shownWith, so at least
        // one category must always be allowed.
        selected = SettingsCategory.entries.first { it.shownWith(features2) }
    }

    // The header sits on top, and the two-pane row below fills the remaining height.
    Column(Modifier.fillMaxSize()) {
        ScreenHeader(
            title = stringResource(R.string.s_settings_title),
            modifier = Modifier.padding(horizontal = dims.screenPadding),
        )

        // The left pane has a fixed width, the right pane takes the rest through weight, and the
        // gutter separates them.
        Row(
            Modifier
                .fillMaxSize()
                .padding(horizontal = dims.screenPadding),
            horizontalArrangement = Arrangement.spacedBy(dims.gutter),
        ) {
            // LEFT — search over every setting, then the categories.
            CategoryPane(
                query = search,
                onQuery = { search = it },
                selected = selected,
                onSelect = { category ->
                    val opensAt = category.opensAt
                    if (opensAt != null) {
                        // A page outside Settings: open it.
                        navigator.push(opensAt)
                    } else {
                        // Only categories without an opensAt destination become the selection, so
                        // the right pane never switches to a category whose content lives on
                        // another page.
                        selected = category
                    }
                },
                onOpenSearchHit = { navigator.select(Destination.Display) },
                modifier = Modifier
                    .width(CATEGORY_PANE_WIDTH)
                    .fillMaxHeight(),
            )

            // RIGHT — the selected category's content only.
            ScrollPane(Modifier.weight(1f), values = PaddingValues(0.dp)) {
                // The pane is recomposed with whatever selected holds, and every view model and
                // callback is passed through unchanged so each category can read its own flows.
                CategoryContent(selected, main, trips, features, navigator, themeMode, onThemeMode)
            }
        }
    }
}

/**
 * Holds no state of its own: the query and the selection come from the caller, and every tap goes
 * back through onSelect or onOpenSearchHit. A blank query lists the categories allowed by the
 * current features; any other query lists catalogue matches in their place.
 */
@Composable
private fun CategoryPane(
    query: String,
    onQuery: (String) -> Unit,
    selected: SettingsCategory,
    onSelect: (SettingsCategory) -> Unit,
    onOpenSearchHit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val dims = LocalCarDimens.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(dims.gap)) {
        SearchField(
            value = query,
            onValueChange = onQuery,
            placeholder = stringResource(R.string.s_settings_search),
            modifier = Modifier.fillMaxWidth(),
        )

        // isBlank rather than isEmpty, so a query of only spaces such as "  " still shows the
        // category list instead of running a search.
        if (query.isBlank()) {
            ScrollPane(
                Modifier.weight(1f),
                values = PaddingValues(0.dp),
                spacing = dims.tightGap,
            ) {
                // Uses the same shownWith filter as the fallback in SettingsScreen, so the list
                // never offers a category the selection logic would replace.
                for (category in SettingsCategory.entries.filter {
                    it.shownWith(LocalFeatures.current)
                }) {
                    // The highlight is a plain enum equality check against the current selection.
                    CategoryRow(
                        category = category,
                        selected = category == selected,
                        onClick = { onSelect(category) },
                    )
                }
            }
        } else {
            // The catalogue is queried on every recomposition of this pane, so each keystroke
            // re-filters the hits. It receives the context and the current feature set along with
            // the text.
            val hits = SettingsCatalogue.matching(
                query,
                LocalContext.current,
                LocalFeatures.current,
            )
            // An empty result replaces the whole list with a single no-matches line, so the pane
            // never shows an empty scroll area.
            if (hits.isEmpty()) {
                Text(
                    stringResource(R.string.s_settings_no_matches),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
            } else {
                ScrollPane(
                    Modifier.weight(1f),
                    values = PaddingValues(0.dp),
                    spacing = dims.tightGap,
                ) {
                    for (hit in hits) {
                        SearchHit(
                            entry = hit,
                            onClick = {
                                // Display settings live on their own page.
                                if (hit.category == SettingsCategory.DISPLAY) {
                                    // DISPLAY hits call onOpenSearchHit, which SettingsScreen
                                    // wires to navigator.select(Destination.Display). Other hits
                                    // go through onSelect, which may itself push an opensAt
                                    // destination instead of selecting.
                                    onOpenSearchHit()
                                } else {
                                    onSelect(hit.category)
                                }
                            },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A category in the list; categories that open a page of their own carry a
 * trailing open-in-new marker.
 */
@Composable
private fun CategoryRow(
    category: SettingsCategory,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val label = stringResource(category.title)
    // The marker shows for categories with an opensAt destination and also for DISPLAY, whose pane
    // here only offers a button to the Display page.
    val trailing: (@Composable () -> Unit)? =
        if (category.opensAt != null || category == SettingsCategory.DISPLAY) {
            {
                Icon(
                    CarIcons.openInNew,
                    stringResource(R.string.s_settings_open_in_new),
                    Modifier.size(OPEN_GLYPH),
                    colors.textMuted,
                )
            }
        } else {
            null
        }
    // A null trailing slot leaves the row without a marker.
    SelectableRow(label, category.icon, selected, onClick, trailing = trailing)
}

/**
 * A tappable card summarising a sub-page: an icon tile, a title, a status line and a chevron. With
 * urgent set, the icon becomes the attention glyph, and the tile, icon and status take the warning
 * colour, so a card that needs action stands out without changing its layout.
 */
@Composable
private fun LinkCard(
    title: String,
    status: String,
    icon: ImageVector,
    urgent: Boolean = false,
    onClick: () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    BydCard(Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            Modifier
                .fillMaxWidth()
                .heightIn(min = LINK_CARD_HEIGHT)
                .padding(horizontal = Space.gutter, vertical = Space.gap),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(LINK_TILE)
                    .background(
                        if (urgent) {
                            // The tile background is the warning colour at low alpha: 0.16 on a
                            // dark palette and 0.12 on a light one.
                            colors.warning.copy(alpha = if (colors.dark) URGENT_TINT_DARK else URGENT_TINT_LIGHT)
                        } else {
                            colors.primaryContainer
                        },
                        RoundedCornerShape(LINK_TILE_RADIUS),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    if (urgent) CarIcons.attention else icon,
                    null,
                    Modifier.size(LINK_GLYPH),
                    if (urgent) colors.warning else colors.primaryBright,
                )
            }
            Spacer(Modifier.width(Space.gap))
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(LINK_TITLE_GAP),
            ) {
                // The title and the status each stop at two lines. Only the status ends with an
                // ellipsis when it is cut.
                Text(title, style = type.titleSmall, color = colors.textPrimary, maxLines = 2)
                Text(
                    status,
                    style = type.label,
                    color = if (urgent) colors.warning else colors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
            }
            Spacer(Modifier.width(Space.tight))
            // The chevron is sized by LINK_CHEVRON, which equals the icon glyph size.
            Icon(
                CarIcons.chevronRight,
                null,
                Modifier.size(LINK_CHEVRON),
                colors.textSecondary,
            )
        }
    }
}

/** A section heading above a cluster of cards. */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = Space.hair, top = Space.hair),
        style = LocalCarType.current.title,
        color = LocalCarColors.current.textPrimary,
    )
}

/** A searched setting jumps to its category pane — a link, not an echo. */
@Composable
private fun SearchHit(entry: SettingEntry, onClick: () -> Unit) {
    val dims = LocalCarDimens.current
    // The minimum height of a touch target plus tapMargin keeps each hit at full tap size, even
    // when its titles are short.
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().heightIn(min = dims.touchTarget).overhangTapMargins(),
        shape = CarShapes.button,
        color = MaterialTheme.colorScheme.surfaceContainerHigh,
    ) {
        Column(
            Modifier.padding(horizontal = dims.gap, vertical = Space.tight),
            verticalArrangement = Arrangement.spacedBy(Space.hair),
        ) {
            // The setting's title sits above its category's title, so the user sees which pane the
            // tap will open.
            Text(stringResource(entry.title), style = MaterialTheme.typography.labelLarge)
            Text(
                stringResource(entry.category.title),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Opt-in sharing of the car's catalogue entry, with a preview of what would be sent. */
@Composable
private fun CatalogueSharing(main: MainViewModel, contribution: ContributionCard?) {
    SectionCard(title = stringResource(R.string.s_settings_share_title)) {
        Text(
            stringResource(R.string.s_settings_share_why),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        Text(
            stringResource(R.string.s_settings_share_privacy),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The label follows the switch state, and each change goes straight to
        // setContributionEnabled. The switch reads contributionEnabled on every composition, so it
        // always shows what the model holds.
        SettingSwitch(
            label = if (main.contributionEnabled) {
                stringResource(R.string.s_settings_sharing_on)
            } else {
                stringResource(R.string.s_settings_sharing_off)
            },
            checked = main.contributionEnabled,
            onCheckedChange = { main.contributionEnabled = it },
        )
        // Preview asks the model to build a ContributionCard; CategoryContent collects it from
        // contributionPreview and passes it back in as contribution.
        SecondaryButton(stringResource(R.string.s_settings_share_preview), onClick = main::refreshContributionPreview)
        // Nothing shows until a preview exists. The verdict shows even when payload is null, and
        // the payload heading and monospace text appear only when a payload is present.
        if (contribution != null) {
            Text(contribution.verdict.said(), style = MaterialTheme.typography.bodyMedium)
            val payload = contribution.payload
            if (payload != null) {
                Text(
                    stringResource(R.string.s_settings_share_payload_heading),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                )
                Text(
                    payload,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontFamily = FontFamily.Monospace,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * Lays out one row of the appearance card: an icon tile, then a column holding the title, the
 * detail and the caller's control under the detail. Top alignment keeps the tile level with the
 * title when the detail wraps.
 */
@Composable
private fun AppearanceRow(
    icon: ImageVector,
    title: String,
    detail: String,
    trailing: @Composable () -> Unit,
) {
    val colors = LocalCarColors.current
    val type = LocalCarType.current
    Row(
        Modifier.fillMaxWidth().padding(Space.gutter),
        verticalAlignment = Alignment.Top,
    ) {
        IconTile(icon)
        Spacer(Modifier.width(Space.gap))
        Column(Modifier.weight(1f)) {
            Text(title, style = type.bodyStrong, color = colors.textPrimary)
            Text(
                detail,
                style = type.label.copy(fontWeight = FontWeight.Normal),
                color = colors.textSecondary,
            )
            Spacer(Modifier.height(Space.snug))
            trailing()
        }
    }
}

@Composable
private fun LanguageAndAppearance(
        themeMode: ThemeMode,
        onThemeMode: (ThemeMode) -> Unit,
) {
    val context = LocalContext.current
    // remember has no keys, so one LanguagePrefs instance is kept for as long as this card stays
    // in composition.
    val prefs = remember { LanguagePrefs(context) }

    // Without a stored choice, show the running language's row, or English
    // when the table has none for it.
    val appLanguage: String? = LocalConfiguration.current.locales[0]?.language
    // A stored choice wins unless it is SYSTEM. Otherwise the first AppLanguage whose tag equals
    // the running locale's language code is used, else ENGLISH. For example, SYSTEM on a "de"
    // locale selects the entry tagged "de" if one exists, and a language missing from the table
    // shows ENGLISH. A null language code matches an entry whose tag is null.
    val selected = prefs.choice.takeUnless { it == AppLanguage.SYSTEM } ?: AppLanguage.entries.firstOrNull { it.tag == appLanguage } ?: AppLanguage.ENGLISH
    val colors = LocalCarColors.current

    // One card, divided rows.
    BydCard(Modifier.fillMaxWidth()) {
        Column(Modifier.fillMaxWidth()) {
            AppearanceRow(
                icon = CarIcons.translate,
                title = stringResource(R.string.s_settings_language),
                detail = stringResource(R.string.s_settings_language_short),
            ) {
                AppLanguageField(selected) { chosen ->
                    prefs.choice = chosen
                    // The choice is stored first in both branches. It is applied through
                    // AppCompatDelegate only when SHIPPING is set; otherwise the user just sees a
                    // toast.
                    if (LanguagePrefs.SHIPPING) {
                        AppCompatDelegate.setApplicationLocales(
                            if (chosen.tag == null) {
                                // A null tag clears the per-app locale list, so the app follows
                                // the system language again.
                                LocaleListCompat.getEmptyLocaleList()
                            } else {
                                LocaleListCompat.forLanguageTags(chosen.tag)
                            },
                        )
                    } else {
                        Toast
                            .makeText(context, R.string.s_settings_language_soon, Toast.LENGTH_LONG)
                            .show()
                    }
                }
            }
            HorizontalDivider(
                Modifier.padding(horizontal = Space.gutter),
                thickness = 1.dp,
                color = colors.divider,
            )
            AppearanceRow(
                icon = CarIcons.appearance,
                title = stringResource(R.string.s_settings_theme),
                detail = stringResource(R.string.s_settings_theme_short),
            ) {
                // The chosen mode goes straight to the caller's onThemeMode; this card stores no
                // theme state.
                ThemeModeField(themeMode, onThemeMode)
            }
        }
    }
}

/** The app-language segments of the appearance card, in the same order as LanguageOptions. */
@Composable
private fun AppLanguageField(selected: AppLanguage, onSelect: (AppLanguage) -> Unit) {
    SegmentedControl(
        options = listOf(AppLanguage.ARMENIAN, AppLanguage.RUSSIAN, AppLanguage.ENGLISH),
        selected = selected,
        label = { stringResource(it.label) },
        onSelect = onSelect,
    )
}

/**
 * The when covers every ThemeMode and is used as an expression, so adding a mode fails to compile
 * until it has an icon here.
 */
internal fun themeIcon(mode: ThemeMode) =
    when (mode) {
        ThemeMode.SYSTEM -> CarIcons.themeAuto
        ThemeMode.LIGHT -> CarIcons.themeLight
        ThemeMode.DARK -> CarIcons.themeDark
    }

/**
 * Opens the head unit's own language menu and says where it landed.
 */
@Composable
private fun HeadUnitLanguageAction() {
    val context = LocalContext.current
    // Holds the result of the last open attempt. It uses remember rather than rememberSaveable, so
    // it resets when the card leaves composition.
    var opened by remember { mutableStateOf<HeadUnitLanguage.Opened?>(null) }
    SectionCard(
        title = stringResource(R.string.s_hu_language_title),
        note = stringResource(R.string.s_hu_language_note),
    ) {
        // Card body for the head-unit language action (HeadUnitLanguageActionContent folded in).
        SettingActionRow(
            title = stringResource(R.string.s_hu_language_action),
            buttonText = stringResource(R.string.s_hu_language_open),
            onClick = { opened = LocaleSettingsPage.open(context) },
            description = stringResource(R.string.s_hu_language_subtitle),
            icon = CarIcons.language,
        )
        // No note shows before the button is pressed; after that, the note follows the latest
        // result. Each click replaces it with the latest LocaleSettingsPage.open result.
        opened?.let {
            SettingNote(stringResource(openedMessage(it)))
        }
    }
}

/**
 * Maps each open outcome, including NOTHING, to the string resource the note shows. Being
 * exhaustive, it must grow with HeadUnitLanguage.Opened.
 */
private fun openedMessage(opened: HeadUnitLanguage.Opened): Int =
    when (opened) {
        HeadUnitLanguage.Opened.LANGUAGE_SCREEN -> R.string.s_hu_language_opened_list
        HeadUnitLanguage.Opened.SYSTEM_SETTINGS -> R.string.s_hu_language_opened_settings
        HeadUnitLanguage.Opened.APP_DETAILS -> R.string.s_hu_language_opened_details
        HeadUnitLanguage.Opened.NOTHING -> R.string.s_hu_language_opened_nothing
    }

/**
 * These are the alpha values for the warning tint behind urgent LinkCard tiles, chosen by whether
 * the palette is dark.
 */
private const val URGENT_TINT_DARK = 0.16f
private const val URGENT_TINT_LIGHT = 0.12f

// Images only, for both pickers.
private val CAR_PHOTO_TYPES = arrayOf("image/*")

/**
 * The left pane's fixed width; the right pane takes whatever the row has left.
 */
private val CATEGORY_PANE_WIDTH = 340.dp
private val OPEN_GLYPH = 18.dp
/**
 * A minimum only: cards grow when the title or status wraps to a second line.
 */
private val LINK_CARD_HEIGHT = 88.dp
private val LINK_TILE = 48.dp
private val LINK_TILE_RADIUS = 14.dp
private val LINK_GLYPH = 26.dp
private val LINK_CHEVRON = LINK_GLYPH
private val LINK_TITLE_GAP = 2.dp

/**
 * Lets the user pick, replace or remove a car photo. Both picker launchers share onPicked, so a
 * photo from either route reaches main.setCarPhoto, whose callback reports whether it could be
 * read. The model's flows then drive the row text and whether the remove row shows.
 */
@Composable
private fun CarPhotoCard(main: MainViewModel) {
    val photo by main.carPhoto.collectAsStateWithLifecycle()
    val photoName by main.carPhotoName.collectAsStateWithLifecycle()
    // String resource naming why the last attempt failed, if it did.
    var problem by remember { mutableStateOf<Int?>(null) }
    // A null uri means the picker closed without a pick. Nothing changes, and problem stays null
    // because choose cleared it before launching.
    val onPicked: (Uri?) -> Unit = { uri ->
        if (uri != null) {
            // When ok is false the card shows the unreadable note; when ok is true it clears any
            // earlier problem.
            main.setCarPhoto(uri) { ok -> problem = if (ok) null else R.string.s_settings_car_photo_unreadable }
        }
    }
    // Both launchers are registered on every composition, because registration must happen during
    // composition. Which one is used is decided only when choose runs.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument(), onPicked)
    val getContent = rememberLauncherForActivityResult(ActivityResultContracts.GetContent(), onPicked)

    // The document picker first; GetContent when the unit has none.
    val choose: () -> Unit = {
        problem = null
        try {
            launcher.launch(CAR_PHOTO_TYPES)
        } catch (_: ActivityNotFoundException) {
            try {
                // GetContent takes a single MIME type, so only the first entry of the array is
                // passed.
                getContent.launch(CAR_PHOTO_TYPES.first())
            } catch (_: ActivityNotFoundException) {
                // The no-picker note appears only when neither picker could be started.
                problem = R.string.s_settings_car_photo_no_picker
            }
        }
    }

    // hasPhoto drives the button text, the detail line and whether the remove row appears.
    val hasPhoto = photo != null
    BydCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(vertical = Space.tight)) {
            SettingActionRow(
                stringResource(R.string.s_settings_car_photo),
                stringResource(
                    if (hasPhoto) R.string.s_settings_car_photo_replace else R.string.s_settings_car_photo_choose,
                ),
                choose,
                description = if (hasPhoto) {
                    // Falls back to a generic text when the model has a photo but no name for it.
                    photoName ?: stringResource(R.string.s_settings_car_photo_set)
                } else {
                    stringResource(R.string.s_settings_car_photo_none)
                },
                icon = CarIcons.photoCamera,
            )
            // Any problem note sits under the pick row and above the remove row.
            problem?.let { SettingNote(stringResource(it)) }
            if (hasPhoto) {
                SettingDivider()
                // The button calls removeCarPhoto directly, with no confirmation step in this
                // card.
                SettingActionRow(
                    stringResource(R.string.s_settings_car_photo_remove),
                    stringResource(R.string.s_settings_car_photo_remove_button),
                    main::removeCarPhoto,
                    description = stringResource(R.string.s_settings_car_photo_remove_body),
                    icon = CarIcons.deleteOutline,
                    style = ActionStyle.DANGER,
                )
            }
            SettingNote(stringResource(R.string.s_settings_car_photo_note))
        }
    }
}

/** Content of the selected category. */
@Composable
private fun CategoryContent(
    category: SettingsCategory,
    main: MainViewModel,
    trips: TripsViewModel,
    features: FeaturesViewModel,
    navigator: Navigator,
    themeMode: ThemeMode,
    onThemeMode: (ThemeMode) -> Unit,
) {
    // All four flows are collected whatever the category, although each branch reads only some of
    // them. collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED.
    val ui by trips.ui.collectAsStateWithLifecycle()
    val auto by features.autoStartUi.collectAsStateWithLifecycle()
    val setupCard by main.setupCard.collectAsStateWithLifecycle()
    val contributionPreview by main.contributionPreview.collectAsStateWithLifecycle()

    when (category) {
        // The setup link turns urgent when setupCard.needsRun is set, and its headline becomes the
        // status line.
        SettingsCategory.CAR -> {
            LinkCard(
                title = stringResource(R.string.s_settings_this_car),
                status = setupCard.headline.said(),
                icon = CarIcons.vehicle,
                urgent = setupCard.needsRun,
                onClick = { navigator.push(Destination.CarSetup) },
            )
            // The photo card and the capacity link appear only when the carPhotoAndCapacity flag
            // is on.
            if (LocalFeatures.current.carPhotoAndCapacity) {
                CarPhotoCard(main)
                LinkCard(
                    title = stringResource(R.string.s_settings_capacity),
                    status = CapacityPresentation.headline(ui.capacity)?.said().orEmpty(),
                    icon = CarIcons.battery,
                    urgent = ui.capacityNeedsAttention,
                    onClick = { navigator.push(Destination.PackCapacity) },
                )
            }
        }

        SettingsCategory.ENERGY -> {
            LinkCard(
                title = stringResource(R.string.s_settings_tariffs),
                status = if (ui.tariffNeedsAttention) {
                    stringResource(R.string.s_trips_no_tariff_headline)
                } else {
                    stringResource(R.string.s_settings_currency_is, ui.currency)
                },
                icon = CarIcons.cost,
                onClick = { navigator.push(Destination.Tariffs) },
            )
        }

        SettingsCategory.APPEARANCE -> {
            SectionTitle(stringResource(R.string.s_settings_category_appearance))
            LanguageAndAppearance(themeMode, onThemeMode)
            // The head unit language card appears only when the headUnitLanguage flag is on.
            if (LocalFeatures.current.headUnitLanguage) {
                HeadUnitLanguageAction()
            }
            // Gated on the overlaySettings feature flag.
            if (LocalFeatures.current.overlaySettings) {
                TranslationOverlayCard(features)
            }
        }

        SettingsCategory.STARTUP -> {
            SectionCard(
                title = stringResource(R.string.s_settings_autostart),
                note = stringResource(R.string.s_settings_autostart_note),
            ) {
                // The switch shows auto.armed and sends changes to setAutoStart; the model's
                // explanation appears as its notice.
                SettingSwitch(
                    label = stringResource(R.string.s_settings_autostart_switch),
                    checked = auto.armed,
                    onCheckedChange = features::setAutoStart,
                    description = auto.explanation.said(),
                )
            }
            BackgroundSelfStartCard()
        }

        SettingsCategory.DATA -> {
            LinkCard(
                title = stringResource(R.string.s_settings_data),
                status = ui.lastSync?.let {
                    stringResource(
                        R.string.s_settings_last_sync,
                        TripsText.historyImport(it.outcome, it.imported, it.upgraded, it.refused).said(),
                    )
                } ?: stringResource(R.string.s_settings_not_synced),
                icon = CarIcons.backup,
                onClick = { navigator.push(Destination.DataAndBackup) },
            )
        }

        SettingsCategory.SHARING -> {
            // Only the sharing card depends on catalogueSharing; the diagnostics and support cards
            // below always show in this category.
            if (LocalFeatures.current.catalogueSharing) {
                CatalogueSharing(main, contributionPreview)
            }

            // The content lambdas are empty because these cards carry only a note and an action
            // button.
            SectionCard(
                title = stringResource(R.string.s_diagnostics),
                note = stringResource(R.string.s_settings_diagnostics_note),
            ) {
                PrimaryButton(stringResource(R.string.s_show), onClick = main::refreshDiagnostics)
            }

            SectionCard(
                title = stringResource(R.string.s_support_send),
                note = stringResource(R.string.s_support_send_note),
            ) {
                PrimaryButton(stringResource(R.string.s_support_send_action), onClick = main::openSupport)
            }
        }

        SettingsCategory.LICENCE -> LicencePage()

        SettingsCategory.UPDATES -> UpdatesPage()

        // Selecting it from the list leaves it here with a way to the Display page.
        SettingsCategory.DISPLAY -> {
            SectionCard(
                title = stringResource(category.title),
                note = stringResource(R.string.s_settings_opens_elsewhere),
            ) {
                // Uses select, the same call search hits use, so the Display page is reached the
                // same way from both routes.
                PrimaryButton(
                    stringResource(R.string.s_open),
                    onClick = { navigator.select(Destination.Display) },
                )
            }
        }
    }
}

/**
 * Translation overlay settings: the master switch, the language rows, the
 * Home toggle and the overlay permission.
 */
@Composable
private fun TranslationOverlayCard(features: FeaturesViewModel) {
    // The card's state comes from translationUi, and every control writes back through a
    // FeaturesViewModel method, so the card holds nothing except whether it is expanded.
    val ui by features.translationUi.collectAsStateWithLifecycle()

    // Collapsed by default; the heading carries the status.
    var expanded by androidx.compose.runtime.saveable
        .rememberSaveable { mutableStateOf(false) }
    val colors = LocalCarColors.current
    val needsGrant = ui.permissionNeeded

    // Re-read the permission when the card appears.
    androidx.compose.runtime.LaunchedEffect(Unit) { features.refreshTranslationPermission() }
    // Expand when the overlay permission is missing.
    androidx.compose.runtime.LaunchedEffect(needsGrant) {
        // The effect is keyed on needsGrant, so it reruns whenever the value flips. It only ever
        // opens the card, which stays expanded after the permission is granted.
        if (needsGrant) expanded = true
    }

    // The tone is the warning colour only while needsGrant is true; takeIf yields null otherwise,
    // so no tone is applied.
    dev.landarex.ui.components.FeatureCard(
        title = stringResource(R.string.s_tr_title),
        description = when {
            // when takes the first true branch: a missing permission outranks preparing, which
            // outranks the on state, and the language description shows last. For example, enabled
            // and preparing together show preparing.
            needsGrant -> stringResource(R.string.s_tr_permission_missing)
            ui.preparing -> stringResource(R.string.s_tr_preparing)
            ui.enabled -> stringResource(R.string.s_tr_status_on)
            else -> stringResource(overlayDescription(ui.language))
        },
        icon = CarIcons.translate,
        expanded = expanded,
        onExpandedChange = { expanded = it },
        // Active only when the overlay can actually draw.
        live = ui.enabled && ui.canDraw,
        descriptionColor = colors.warning.takeIf { needsGrant },
        enabled = ui.enabled,
        onEnabledChange = features::setTranslationEnabled,
    ) {
        // The language rows receive the whole ui state and report each pick to setOverlayLanguage.
        OverlayLanguageRows(ui, features::setTranslationLanguage)
        ToggleRow(
            stringResource(R.string.s_tr_home),
            ui.homeEnabled,
            features::setTranslationHomeEnabled,
            description = stringResource(R.string.s_tr_home_detail),
            icon = CarIcons.home,
        )

        SettingDivider()
        // The grant row appears whenever canDraw is false, even with the overlay switched off, and
        // brings its own divider to keep it apart from the notes below.
        if (!ui.canDraw) {
            SettingActionRow(
                stringResource(R.string.s_tr_permission_missing),
                stringResource(R.string.s_tr_permission_grant),
                features::grantTranslationPermission,
                description = stringResource(R.string.s_tr_permission_body),
                icon = CarIcons.overlay,
                style = ActionStyle.PRIMARY,
            )
            SettingDivider()
        }

        // The how-it-works note depends on the chosen overlay language.
        SettingNote(stringResource(overlayHow(ui.language)))
        if (ui.preparing) {
            // While preparing, an INFO note repeats the status below the controls, in addition to
            // the subtitle.
            SettingNote(stringResource(R.string.s_tr_preparing), tone = dev.landarex.ui.components.NoteTone.INFO)
        }
    }
}

/**
 * Returns the string resource for each ThemeMode. The when is exhaustive, like themeIcon, so a new
 * mode needs a label before the code compiles.
 */
internal fun themeLabel(mode: ThemeMode) =
    when (mode) {
        ThemeMode.SYSTEM -> R.string.s_theme_auto
        ThemeMode.LIGHT -> R.string.s_settings_theme_light
        ThemeMode.DARK -> R.string.s_settings_theme_dark
    }
