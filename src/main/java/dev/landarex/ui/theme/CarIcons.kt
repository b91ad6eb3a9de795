/*
 * Maps the app's own names for screens, actions, states and car parts to Material icon vectors, so
 * composables ask for a meaning such as charging or locked rather than for a particular glyph.
 * Every member is a read-only ImageVector on one Kotlin object, with no other state and no order
 * of calls to keep. Several names point at the same vector, so repointing one name leaves the
 * others that share its glyph unchanged. A Kotlin object initializes all its properties together,
 * so the first read of any one of them evaluates every icon getter listed here.
 */
package dev.landarex.ui.theme

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.Icons.Rounded
import androidx.compose.material.icons.automirrored.rounded.ScreenShare
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.rounded.AcUnit
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Air
import androidx.compose.material.icons.rounded.AirlineSeatReclineNormal
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ArrowForward
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Autorenew
import androidx.compose.material.icons.rounded.Backup
import androidx.compose.material.icons.rounded.Battery5Bar
import androidx.compose.material.icons.rounded.BatteryAlert
import androidx.compose.material.icons.rounded.BatteryChargingFull
import androidx.compose.material.icons.rounded.BatteryStd
import androidx.compose.material.icons.rounded.Bedtime
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.BrightnessAuto
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.CloudDownload
import androidx.compose.material.icons.rounded.Compress
import androidx.compose.material.icons.rounded.Cyclone
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.DeviceThermostat
import androidx.compose.material.icons.rounded.DirectionsCar
import androidx.compose.material.icons.rounded.DoorFront
import androidx.compose.material.icons.rounded.Eco
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.ElectricBolt
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.EvStation
import androidx.compose.material.icons.rounded.ExpandMore
import androidx.compose.material.icons.rounded.FiberManualRecord
import androidx.compose.material.icons.rounded.FilterAlt
import androidx.compose.material.icons.rounded.Folder
import androidx.compose.material.icons.rounded.Fullscreen
import androidx.compose.material.icons.rounded.GraphicEq
import androidx.compose.material.icons.rounded.HealthAndSafety
import androidx.compose.material.icons.rounded.Height
import androidx.compose.material.icons.rounded.HelpOutline
import androidx.compose.material.icons.rounded.HideSource
import androidx.compose.material.icons.rounded.Highlight
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.HourglassTop
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material.icons.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Layers
import androidx.compose.material.icons.rounded.LightMode
import androidx.compose.material.icons.rounded.Link
import androidx.compose.material.icons.rounded.LinkOff
import androidx.compose.material.icons.rounded.LocalFireDepartment
import androidx.compose.material.icons.rounded.LocalParking
import androidx.compose.material.icons.rounded.LocationOn
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.LockOpen
import androidx.compose.material.icons.rounded.Map
import androidx.compose.material.icons.rounded.MenuOpen
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.Monitor
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Navigation
import androidx.compose.material.icons.rounded.OfflineBolt
import androidx.compose.material.icons.rounded.Opacity
import androidx.compose.material.icons.rounded.OpenInNew
import androidx.compose.material.icons.rounded.Palette
import androidx.compose.material.icons.rounded.PauseCircleOutline
import androidx.compose.material.icons.rounded.Payments
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material.icons.rounded.PictureInPictureAlt
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Power
import androidx.compose.material.icons.rounded.PowerSettingsNew
import androidx.compose.material.icons.rounded.QueryStats
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material.icons.rounded.RemoveCircleOutline
import androidx.compose.material.icons.rounded.RestartAlt
import androidx.compose.material.icons.rounded.Roofing
import androidx.compose.material.icons.rounded.Route
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material.icons.rounded.Schedule
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material.icons.rounded.SensorsOff
import androidx.compose.material.icons.rounded.Settings
import androidx.compose.material.icons.rounded.SettingsBackupRestore
import androidx.compose.material.icons.rounded.Shield
import androidx.compose.material.icons.rounded.Signpost
import androidx.compose.material.icons.rounded.SpaceDashboard
import androidx.compose.material.icons.rounded.Speed
import androidx.compose.material.icons.rounded.SportsEsports
import androidx.compose.material.icons.rounded.SwapHoriz
import androidx.compose.material.icons.rounded.SwapVert
import androidx.compose.material.icons.rounded.SystemUpdate
import androidx.compose.material.icons.rounded.Tag
import androidx.compose.material.icons.rounded.Thermostat
import androidx.compose.material.icons.rounded.ThermostatAuto
import androidx.compose.material.icons.rounded.Timeline
import androidx.compose.material.icons.rounded.TimerOff
import androidx.compose.material.icons.rounded.TireRepair
import androidx.compose.material.icons.rounded.TouchApp
import androidx.compose.material.icons.rounded.Translate
import androidx.compose.material.icons.rounded.TrendingDown
import androidx.compose.material.icons.rounded.TrendingFlat
import androidx.compose.material.icons.rounded.TrendingUp
import androidx.compose.material.icons.rounded.Troubleshoot
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material.icons.rounded.ViewColumn
import androidx.compose.material.icons.rounded.ViewWeek
import androidx.compose.material.icons.rounded.VisibilityOff
import androidx.compose.material.icons.rounded.VolumeUp
import androidx.compose.material.icons.rounded.WarningAmber
import androidx.compose.material.icons.rounded.Waves
import androidx.compose.material.icons.rounded.Widgets
import androidx.compose.material.icons.rounded.Window
import androidx.compose.material.icons.rounded.ZoomIn
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's one icon set. Nearly every name below resolves to the **rounded** variant, and call
 * sites read a property from here, so a change lands everywhere.
 */
object CarIcons {

    // ── Navigation ───────────────────────────────────────────────────────────
    val home: ImageVector = Rounded.Home
    /**
     * trips uses Signpost, not the Route glyph that distance and route share further down, so this
     * navigation entry and those trip rows show different icons.
     */
    val trips: ImageVector = Rounded.Signpost
    val charging: ImageVector = Rounded.EvStation
    /**
     * Battery5Bar is a fixed vector, so this icon does not change with the car's actual state of
     * charge; battery, twelveVolt and batteryLow each use a different battery glyph.
     */
    val battery: ImageVector = Rounded.Battery5Bar
    /**
     * The same DirectionsCar vector also backs onDevice in the Assistant group.
     */
    val vehicle: ImageVector = Rounded.DirectionsCar
    /**
     * This entry comes from the AutoMirrored.Rounded set, which Compose flips horizontally when
     * the layout direction is right-to-left.
     */
    val display: ImageVector = Icons.AutoMirrored.Rounded.ScreenShare
    val settings: ImageVector = Rounded.Settings

    // ── Chrome ───────────────────────────────────────────────────────────────
    val back: ImageVector = Rounded.ArrowBack
    val close: ImageVector = Rounded.Close
    val refresh: ImageVector = Rounded.Refresh
    /**
     * refresh and renew are two different glyphs, Refresh and Autorenew, so the choice between
     * them is made by which property a call site reads.
     */
    val renew: ImageVector = Rounded.Autorenew
    val delete: ImageVector = Rounded.Delete
    val more: ImageVector = Rounded.MoreVert
    /**
     * filters is the sliders glyph Tune, which transport also uses, while funnel is the separate
     * FilterAlt glyph.
     */
    val filters: ImageVector = Rounded.Tune
    val funnel: ImageVector = Rounded.FilterAlt
    val openInNew: ImageVector = Rounded.OpenInNew
    /**
     * chevronDown uses KeyboardArrowDown, whereas expandMore in the Data group uses ExpandMore, so
     * the two down-pointing chevrons are not interchangeable names.
     */
    val chevronDown: ImageVector = Rounded.KeyboardArrowDown
    val chevronRight: ImageVector = Rounded.KeyboardArrowRight
    val unfoldMore: ImageVector = Rounded.UnfoldMore
    /**
     * ArrowForward is shared with turnRight, just as back shares ArrowBack with turnLeft.
     */
    val arrowRight: ImageVector = Rounded.ArrowForward

    /** Collapse the navigation rail — menu opening to the right. */
    val collapseRail: ImageVector = Rounded.MenuOpen

    /**
     * check is a bare tick; granted and allShut use the ticked circle CheckCircle, and unticked at
     * the end of the object uses an empty radio circle.
     */
    val check: ImageVector = Rounded.Check

    // ── Charging ─────────────────────────────────────────────────────────────
    val bolt: ImageVector = Rounded.Bolt

    /** A finished charge — battery at full. */
    val charged: ImageVector = Rounded.BatteryChargingFull
    /**
     * Speed is also the vector behind driveMode in the Assistant group.
     */
    val gauge: ImageVector = Rounded.Speed
    /**
     * thermometer uses DeviceThermostat, a different glyph from the Thermostat vector that
     * temperatureView, climate and packTemp all share.
     */
    val thermometer: ImageVector = Rounded.DeviceThermostat
    val temperatureView: ImageVector = Rounded.Thermostat

    /** Cold reads as a snowflake, not a thermometer. */
    val cold: ImageVector = Rounded.AcUnit
    /**
     * BatteryStd is a plain battery outline, distinct from battery's Battery5Bar and batteryLow's
     * BatteryAlert.
     */
    val twelveVolt: ImageVector = Rounded.BatteryStd
    val batteryLow: ImageVector = Rounded.BatteryAlert
    /**
     * The object holds three separate bolt glyphs: bolt uses Bolt, limits uses ElectricBolt and
     * insulation uses OfflineBolt.
     */
    val insulation: ImageVector = Rounded.OfflineBolt

    // ── Trips ────────────────────────────────────────────────────────────────
    val clock: ImageVector = Rounded.Schedule
    val cost: ImageVector = Rounded.Payments
    /**
     * distance and route both hold Rounded.Route, so they always render identically.
     */
    val distance: ImageVector = Rounded.Route
    val eco: ImageVector = Rounded.Eco
    val route: ImageVector = Rounded.Route
    val parking: ImageVector = Rounded.LocalParking
    /**
     * moon uses Bedtime, while themeDark uses the different DarkMode glyph.
     */
    val moon: ImageVector = Rounded.Bedtime

    // ── Health ───────────────────────────────────────────────────────────────
    val shield: ImageVector = Rounded.Shield
    val pin: ImageVector = Rounded.Place
    /**
     * insight uses the AutoAwesome sparkle glyph.
     */
    val insight: ImageVector = Rounded.AutoAwesome

    // ── Severity ─────────────────────────────────────────────────────────────
    val problem: ImageVector = Rounded.ErrorOutline
    /**
     * Severity runs from problem (ErrorOutline) through attention (WarningAmber) to info
     * (Rounded.Info); each level has its own glyph.
     */
    val attention: ImageVector = Rounded.WarningAmber
    val info: ImageVector = Rounded.Info
    /**
     * notConnected is LinkOff, the crossed-out counterpart of link in the Data group.
     */
    val notConnected: ImageVector = Rounded.LinkOff
    /**
     * allShut below reuses this CheckCircle vector; notGranted uses RemoveCircleOutline.
     */
    val granted: ImageVector = Rounded.CheckCircle
    val notGranted: ImageVector = Rounded.RemoveCircleOutline

    // ── Settings ─────────────────────────────────────────────────────────────
    val language: ImageVector = Rounded.Language
    val permissions: ImageVector = Rounded.VerifiedUser
    val location: ImageVector = Rounded.LocationOn
    val storage: ImageVector = Rounded.Folder
    /**
     * power is PowerSettingsNew, the on/off symbol, whereas plug in the Data group maps to
     * Rounded.Power; the property names and glyph names cross over here.
     */
    val power: ImageVector = Rounded.PowerSettingsNew
    /**
     * The three theme choices auto, light and dark each map to a distinct glyph, so a theme picker
     * can show all three side by side.
     */
    val themeAuto: ImageVector = Rounded.BrightnessAuto
    val themeLight: ImageVector = Rounded.LightMode
    val themeDark: ImageVector = Rounded.DarkMode
    val save: ImageVector = Rounded.Save
    /**
     * import uses CloudDownload, which is a different vector from the Backup glyph that backup
     * uses.
     */
    val import: ImageVector = Rounded.CloudDownload
    val update: ImageVector = Rounded.SystemUpdate
    /**
     * infoOutline is the only member taken from Icons.Outlined; info above is the rounded style of
     * the same symbol.
     */
    val infoOutline: ImageVector = Icons.Outlined.Info
    /**
     * health uses HealthAndSafety, while shield in the Health group uses plain Shield.
     */
    val health: ImageVector = Rounded.HealthAndSafety

    // ── Data ─────────────────────────────────────────────────────────────────
    val cells: ImageVector = Rounded.ViewWeek
    /**
     * chargeHistory uses QueryStats, a chart with a magnifier, and lifetime and trends each use a
     * different glyph.
     */
    val chargeHistory: ImageVector = Rounded.QueryStats
    /**
     * HourglassTop is also the vector behind thinking in the Assistant group.
     */
    val hourglass: ImageVector = Rounded.HourglassTop
    val link: ImageVector = Rounded.Link
    val plug: ImageVector = Rounded.Power
    val add: ImageVector = Rounded.Add
    val edit: ImageVector = Rounded.Edit
    val deleteOutline: ImageVector = Rounded.DeleteOutline
    val photoCamera: ImageVector = Rounded.PhotoCamera
    /**
     * ExpandMore is a separate glyph from chevronDown's KeyboardArrowDown.
     */
    val expandMore: ImageVector = Rounded.ExpandMore
    /**
     * History is shared with returnAtStart in the Assistant group.
     */
    val lifetime: ImageVector = Rounded.History
    val trends: ImageVector = Rounded.Timeline
    /**
     * notReported uses SensorsOff, which is separate from notConnected's LinkOff.
     */
    val notReported: ImageVector = Rounded.SensorsOff
    val allShut: ImageVector = Rounded.CheckCircle
    /**
     * locked and unlocked are the closed and open forms of the same padlock.
     */
    val locked: ImageVector = Rounded.Lock
    val unlocked: ImageVector = Rounded.LockOpen
    /**
     * tyre uses TireRepair, the only tyre glyph here.
     */
    val tyre: ImageVector = Rounded.TireRepair
    val key: ImageVector = Rounded.Key
    val door: ImageVector = Rounded.DoorFront
    val roof: ImageVector = Rounded.Roofing
    /**
     * carWindow is Rounded.Window, named carWindow so it does not read as an app window;
     * windowWidth and the other window names below use other glyphs.
     */
    val carWindow: ImageVector = Rounded.Window
    val headlight: ImageVector = Rounded.Highlight
    /**
     * turnLeft and turnRight are the plain ArrowBack and ArrowForward vectors that back and
     * arrowRight also use, not dedicated turn-signal glyphs.
     */
    val turnLeft: ImageVector = Rounded.ArrowBack
    val turnRight: ImageVector = Rounded.ArrowForward

    // ── Climate ──────────────────────────────────────────────────────────────
    val heat: ImageVector = Rounded.LocalFireDepartment
    /**
     * fan uses Air and defrost uses Waves, while heat uses LocalFireDepartment.
     */
    val fan: ImageVector = Rounded.Air
    val defrost: ImageVector = Rounded.Waves
    val climateAuto: ImageVector = Rounded.ThermostatAuto
    /**
     * cooling holds the same AcUnit snowflake as cold in the Charging group.
     */
    val cooling: ImageVector = Rounded.AcUnit
    /**
     * climate and packTemp both hold Rounded.Thermostat, the same vector as temperatureView.
     */
    val climate: ImageVector = Rounded.Thermostat
    val packTemp: ImageVector = Rounded.Thermostat
    /**
     * hold uses TouchApp, a pointing finger.
     */
    val hold: ImageVector = Rounded.TouchApp
    val notShown: ImageVector = Rounded.VisibilityOff
    val limits: ImageVector = Rounded.ElectricBolt
    val motors: ImageVector = Rounded.Cyclone
    val seat: ImageVector = Rounded.AirlineSeatReclineNormal
    /**
     * widget is PictureInPictureAlt, while overlay in the Misc group is Layers.
     */
    val widget: ImageVector = Rounded.PictureInPictureAlt
    /**
     * hud uses the Navigation arrow.
     */
    val hud: ImageVector = Rounded.Navigation
    val opacity: ImageVector = Rounded.Opacity
    val hideInApps: ImageVector = Rounded.HideSource
    val resetPosition: ImageVector = Rounded.RestartAlt
    /**
     * moreSettings uses Widgets, a different glyph from the gear used by settings.
     */
    val moreSettings: ImageVector = Rounded.Widgets

    // ── Assistant ────────────────────────────────────────────────────────────
    val mic: ImageVector = Rounded.Mic
    val listening: ImageVector = Rounded.GraphicEq
    val thinking: ImageVector = Rounded.HourglassTop
    val speaking: ImageVector = Rounded.VolumeUp
    val onDevice: ImageVector = Rounded.DirectionsCar
    val mapOnCluster: ImageVector = Rounded.Map
    /**
     * transport reuses Tune, the same vector as filters.
     */
    val transport: ImageVector = Rounded.Tune
    val wholeCluster: ImageVector = Rounded.Fullscreen
    val pauseOnCamera: ImageVector = Rounded.PauseCircleOutline
    /**
     * returnAtStart shares History with lifetime.
     */
    val returnAtStart: ImageVector = Rounded.History
    val dashboard: ImageVector = Rounded.SpaceDashboard
    /**
     * colours and appearance both hold Rounded.Palette.
     */
    val colours: ImageVector = Rounded.Palette
    val driveMode: ImageVector = Rounded.Speed
    /**
     * FiberManualRecord is a static solid dot, so any blinking or colour for a live state has to
     * come from the composable that draws it.
     */
    val liveNow: ImageVector = Rounded.FiberManualRecord
    val wheelButton: ImageVector = Rounded.SportsEsports
    val apps: ImageVector = Rounded.Apps
    /**
     * The four window entries are windowWidth (ViewColumn), windowHeight (Height), windowAcross
     * (SwapHoriz) and windowDown (SwapVert), so each adjustable axis has its own glyph.
     */
    val windowWidth: ImageVector = Rounded.ViewColumn
    val windowHeight: ImageVector = Rounded.Height
    val windowAcross: ImageVector = Rounded.SwapHoriz
    val windowDown: ImageVector = Rounded.SwapVert
    val contentSize: ImageVector = Rounded.ZoomIn
    /**
     * speedSign uses Rounded.Compress.
     */
    val speedSign: ImageVector = Rounded.Compress
    /**
     * displayGuess uses Monitor and displayNumber uses Tag, which keeps them apart from display's
     * ScreenShare in the navigation group.
     */
    val displayGuess: ImageVector = Rounded.Monitor
    val displayNumber: ImageVector = Rounded.Tag

    // ── Misc ─────────────────────────────────────────────────────────────────
    val factoryReset: ImageVector = Rounded.SettingsBackupRestore
    /**
     * help uses HelpOutline, a question mark in a circle.
     */
    val help: ImageVector = Rounded.HelpOutline
    val diagnostics: ImageVector = Rounded.Troubleshoot
    val blocked: ImageVector = Rounded.Block
    /**
     * blocked, timedOut and noResults each use a glyph that appears nowhere else in this object.
     */
    val timedOut: ImageVector = Rounded.TimerOff
    val noResults: ImageVector = Rounded.SearchOff
    /**
     * The object only supplies the up, down and flat trend arrows; choosing among them is left to
     * the caller.
     */
    val trendUp: ImageVector = Rounded.TrendingUp
    val trendDown: ImageVector = Rounded.TrendingDown
    val trendFlat: ImageVector = Rounded.TrendingFlat
    val overlay: ImageVector = Rounded.Layers
    /**
     * translate uses Translate, while language in the Settings group uses the Language globe.
     */
    val translate: ImageVector = Rounded.Translate
    val appearance: ImageVector = Rounded.Palette

    /** Back up / restore the app's data — a cloud with an arrow into it. */
    val backup: ImageVector = Rounded.Backup
    /**
     * search is the magnifier, and noResults above is its struck-through SearchOff form.
     */
    val search: ImageVector = Rounded.Search

    /** A row that is not ticked — the counterpart of [check]'s selected state. */
    val unticked: ImageVector = Rounded.RadioButtonUnchecked
}
