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
    val Home: ImageVector = Rounded.Home
    /**
     * Kotlin initialises every val of this object when it is first touched, so reading any one
     * icon builds all the vectors listed here, not just the one asked for. A getter in place of an
     * initialiser would build each icon only when it is read.
     */
    val Trips: ImageVector = Rounded.Signpost
    val Charging: ImageVector = Rounded.EvStation
    val Battery: ImageVector = Rounded.Battery5Bar
    val Vehicle: ImageVector = Rounded.DirectionsCar
    /**
     * This is the one auto-mirrored icon in the set, so it flips horizontally in right-to-left
     * layouts. The arrows here, such as Back and ArrowRight, keep their drawn direction in every
     * layout.
     */
    val Display: ImageVector = Icons.AutoMirrored.Rounded.ScreenShare
    val Settings: ImageVector = Rounded.Settings

    // ── Chrome ───────────────────────────────────────────────────────────────
    val Back: ImageVector = Rounded.ArrowBack
    val Close: ImageVector = Rounded.Close
    val Refresh: ImageVector = Rounded.Refresh
    val Renew: ImageVector = Rounded.Autorenew
    val Delete: ImageVector = Rounded.Delete
    val More: ImageVector = Rounded.MoreVert
    val Filters: ImageVector = Rounded.Tune
    val Funnel: ImageVector = Rounded.FilterAlt
    val OpenInNew: ImageVector = Rounded.OpenInNew
    val ChevronDown: ImageVector = Rounded.KeyboardArrowDown
    val ChevronRight: ImageVector = Rounded.KeyboardArrowRight
    val UnfoldMore: ImageVector = Rounded.UnfoldMore
    val ArrowRight: ImageVector = Rounded.ArrowForward

    /** Collapse the navigation rail — menu opening to the right. */
    val CollapseRail: ImageVector = Rounded.MenuOpen

    val Check: ImageVector = Rounded.Check

    // ── Charging ─────────────────────────────────────────────────────────────
    val Bolt: ImageVector = Rounded.Bolt

    /** A finished charge — battery at full. */
    val Charged: ImageVector = Rounded.BatteryChargingFull
    /**
     * Shares Rounded.Speed with DriveMode.
     */
    val Gauge: ImageVector = Rounded.Speed
    val Thermometer: ImageVector = Rounded.DeviceThermostat
    /**
     * TemperatureView, Climate and PackTemp all resolve to Rounded.Thermostat. Thermometer uses
     * DeviceThermostat, which is a different glyph. Changing one of these properties leaves the
     * others as they are.
     */
    val TemperatureView: ImageVector = Rounded.Thermostat

    /** Cold reads as a snowflake, not a thermometer. */
    val Cold: ImageVector = Rounded.AcUnit
    val TwelveVolt: ImageVector = Rounded.BatteryStd
    val BatteryLow: ImageVector = Rounded.BatteryAlert
    val Insulation: ImageVector = Rounded.OfflineBolt

    // ── Trips ────────────────────────────────────────────────────────────────
    val Clock: ImageVector = Rounded.Schedule
    val Cost: ImageVector = Rounded.Payments
    /**
     * Same glyph as Route. Each property names its own glyph, so giving Distance a new icon does
     * not move Route.
     */
    val Distance: ImageVector = Rounded.Route
    val Eco: ImageVector = Rounded.Eco
    val Route: ImageVector = Rounded.Route
    val Parking: ImageVector = Rounded.LocalParking
    val Moon: ImageVector = Rounded.Bedtime

    // ── Health ───────────────────────────────────────────────────────────────
    val Shield: ImageVector = Rounded.Shield
    val Pin: ImageVector = Rounded.Place
    val Insight: ImageVector = Rounded.AutoAwesome

    // ── Severity ─────────────────────────────────────────────────────────────
    val Problem: ImageVector = Rounded.ErrorOutline
    val Attention: ImageVector = Rounded.WarningAmber
    val Info: ImageVector = Rounded.Info
    /**
     * Pairs with Link: the struck-through form of the same chain glyph.
     */
    val NotConnected: ImageVector = Rounded.LinkOff
    /**
     * Same glyph as AllShut. Where both appear on one screen, only their labels tell them apart.
     */
    val Granted: ImageVector = Rounded.CheckCircle
    val NotGranted: ImageVector = Rounded.RemoveCircleOutline

    // ── Settings ─────────────────────────────────────────────────────────────
    val Language: ImageVector = Rounded.Language
    val Permissions: ImageVector = Rounded.VerifiedUser
    val Location: ImageVector = Rounded.LocationOn
    val Storage: ImageVector = Rounded.Folder
    val Power: ImageVector = Rounded.PowerSettingsNew
    val ThemeAuto: ImageVector = Rounded.BrightnessAuto
    val ThemeLight: ImageVector = Rounded.LightMode
    val ThemeDark: ImageVector = Rounded.DarkMode
    val Save: ImageVector = Rounded.Save
    val Import: ImageVector = Rounded.CloudDownload
    val Update: ImageVector = Rounded.SystemUpdate
    /**
     * Comes from the Outlined set, unlike nearly every other entry. It therefore looks different
     * from Info, which is the rounded filled glyph, even though both names mean "info".
     */
    val InfoOutline: ImageVector = Icons.Outlined.Info
    val Health: ImageVector = Rounded.HealthAndSafety

    // ── Data ─────────────────────────────────────────────────────────────────
    val Cells: ImageVector = Rounded.ViewWeek
    val ChargeHistory: ImageVector = Rounded.QueryStats
    /**
     * Shares Rounded.HourglassTop with Thinking.
     */
    val Hourglass: ImageVector = Rounded.HourglassTop
    val Link: ImageVector = Rounded.Link
    val Plug: ImageVector = Rounded.Power
    val Add: ImageVector = Rounded.Add
    val Edit: ImageVector = Rounded.Edit
    val DeleteOutline: ImageVector = Rounded.DeleteOutline
    val PhotoCamera: ImageVector = Rounded.PhotoCamera
    val ExpandMore: ImageVector = Rounded.ExpandMore
    /**
     * Shares Rounded.History with ReturnAtStart.
     */
    val Lifetime: ImageVector = Rounded.History
    val Trends: ImageVector = Rounded.Timeline
    val NotReported: ImageVector = Rounded.SensorsOff
    val AllShut: ImageVector = Rounded.CheckCircle
    val Locked: ImageVector = Rounded.Lock
    val Unlocked: ImageVector = Rounded.LockOpen
    val Tyre: ImageVector = Rounded.TireRepair
    val Key: ImageVector = Rounded.Key
    val Door: ImageVector = Rounded.DoorFront
    val Roof: ImageVector = Rounded.Roofing
    val CarWindow: ImageVector = Rounded.Window
    val Headlight: ImageVector = Rounded.Highlight
    /**
     * TurnLeft draws the same glyph as Back, and TurnRight the same as ArrowRight. Neither is
     * auto-mirrored, so both keep their physical direction under a right-to-left locale.
     */
    val TurnLeft: ImageVector = Rounded.ArrowBack
    val TurnRight: ImageVector = Rounded.ArrowForward

    // ── Climate ──────────────────────────────────────────────────────────────
    val Heat: ImageVector = Rounded.LocalFireDepartment
    val Fan: ImageVector = Rounded.Air
    val Defrost: ImageVector = Rounded.Waves
    val ClimateAuto: ImageVector = Rounded.ThermostatAuto
    /**
     * Same snowflake as Cold, kept as a separate name so climate and charging screens can diverge.
     */
    val Cooling: ImageVector = Rounded.AcUnit
    val Climate: ImageVector = Rounded.Thermostat
    val PackTemp: ImageVector = Rounded.Thermostat
    val Hold: ImageVector = Rounded.TouchApp
    val NotShown: ImageVector = Rounded.VisibilityOff
    val Limits: ImageVector = Rounded.ElectricBolt
    val Motors: ImageVector = Rounded.Cyclone
    val Seat: ImageVector = Rounded.AirlineSeatReclineNormal
    val Widget: ImageVector = Rounded.PictureInPictureAlt
    val Hud: ImageVector = Rounded.Navigation
    val Opacity: ImageVector = Rounded.Opacity
    val HideInApps: ImageVector = Rounded.HideSource
    val ResetPosition: ImageVector = Rounded.RestartAlt
    val MoreSettings: ImageVector = Rounded.Widgets

    // ── Assistant ────────────────────────────────────────────────────────────
    val Mic: ImageVector = Rounded.Mic
    val Listening: ImageVector = Rounded.GraphicEq
    val Thinking: ImageVector = Rounded.HourglassTop
    val Speaking: ImageVector = Rounded.VolumeUp
    /**
     * Same car glyph as Vehicle, the navigation entry.
     */
    val OnDevice: ImageVector = Rounded.DirectionsCar
    val MapOnCluster: ImageVector = Rounded.Map
    /**
     * Shares Rounded.Tune with Filters.
     */
    val Transport: ImageVector = Rounded.Tune
    val WholeCluster: ImageVector = Rounded.Fullscreen
    val PauseOnCamera: ImageVector = Rounded.PauseCircleOutline
    val ReturnAtStart: ImageVector = Rounded.History
    val Dashboard: ImageVector = Rounded.SpaceDashboard
    /**
     * Shares Rounded.Palette with Appearance.
     */
    val Colours: ImageVector = Rounded.Palette
    val DriveMode: ImageVector = Rounded.Speed
    val LiveNow: ImageVector = Rounded.FiberManualRecord
    val WheelButton: ImageVector = Rounded.SportsEsports
    val Apps: ImageVector = Rounded.Apps
    val WindowWidth: ImageVector = Rounded.ViewColumn
    val WindowHeight: ImageVector = Rounded.Height
    val WindowAcross: ImageVector = Rounded.SwapHoriz
    val WindowDown: ImageVector = Rounded.SwapVert
    val ContentSize: ImageVector = Rounded.ZoomIn
    val SpeedSign: ImageVector = Rounded.Compress
    val DisplayGuess: ImageVector = Rounded.Monitor
    val DisplayNumber: ImageVector = Rounded.Tag

    // ── Misc ─────────────────────────────────────────────────────────────────
    val FactoryReset: ImageVector = Rounded.SettingsBackupRestore
    val Help: ImageVector = Rounded.HelpOutline
    val Diagnostics: ImageVector = Rounded.Troubleshoot
    val Blocked: ImageVector = Rounded.Block
    val TimedOut: ImageVector = Rounded.TimerOff
    val NoResults: ImageVector = Rounded.SearchOff
    val TrendUp: ImageVector = Rounded.TrendingUp
    val TrendDown: ImageVector = Rounded.TrendingDown
    val TrendFlat: ImageVector = Rounded.TrendingFlat
    val Overlay: ImageVector = Rounded.Layers
    val Translate: ImageVector = Rounded.Translate
    val Appearance: ImageVector = Rounded.Palette

    /** Back up / restore the app's data — a cloud with an arrow into it. */
    val Backup: ImageVector = Rounded.Backup
    val Search: ImageVector = Rounded.Search

    /** A row that is not ticked — the counterpart of [Check]'s selected state. */
    val Unticked: ImageVector = Rounded.RadioButtonUnchecked
}
