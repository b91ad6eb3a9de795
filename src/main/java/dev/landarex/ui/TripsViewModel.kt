/*
 * Holds the state of the trips, charging, battery, tariff, home and onboarding screens as separate
 * state flows, and every action either edits that state at once or launches a coroutine on the
 * view model's scope that reads or writes through the trips feature on the IO dispatcher, then
 * publishes the result on the main thread. Several loaders chain: refresh rebuilds the counter
 * state and then starts loadBattery and loadCharging, and most writes end by calling refresh or
 * loadBoard so the screens show the stored result. The board state carries filters, chart
 * settings, expansion sets and the selected record across reloads, and rebuildChart must run only
 * after loadBoard has stored its records.
 */
package dev.landarex.ui

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.derived.DrainRate
import dev.landarex.core.derived.Gated
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.derived.TempConsumptionChart
import dev.landarex.core.derived.TemperatureConsumption
import dev.landarex.core.energy.Consumption
import dev.landarex.core.energy.PackModel
import dev.landarex.core.present.AverageCharge
import dev.landarex.core.present.CapacityPresentation
import dev.landarex.core.present.HomeInsight
import dev.landarex.core.present.ChargingTotals
import dev.landarex.core.present.ChartMetric
import dev.landarex.core.present.Period
import dev.landarex.core.present.SocHistory
import dev.landarex.core.present.TripFilter
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.present.TripsBoard
import dev.landarex.core.present.TripsText
import dev.landarex.core.tariff.TariffPeriod
import dev.landarex.core.tariff.TripPricingRule
import dev.landarex.core.text.Countable
import dev.landarex.core.text.Say
import dev.landarex.core.text.Wording
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim
import dev.landarex.core.trips.PermissionRoute
import dev.landarex.core.trips.RouteStatistics
import dev.landarex.core.trips.StoragePermission
import dev.landarex.core.trips.TripRecord
import dev.landarex.service.AppRestart
import dev.landarex.trips.RestoreOutcome
import dev.landarex.trips.TripsFeature
import java.io.File
import java.io.FileInputStream
import java.time.ZoneId
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Trips screen state: it asks the feature and shows the answer.
 */
class TripsViewModel(
    private val trips: TripsFeature,
    private val context: Context,
) : ViewModel() {

    /**
     * Counter and car state, plus the shared notice and working flag that the sync, backup,
     * restore, capacity and permission actions set.
     */
    private val _ui = MutableStateFlow(TripsUi())
    val ui: StateFlow<TripsUi> = _ui.asStateFlow()

    private val _tariffs = MutableStateFlow(TariffUi())
    val tariffs: StateFlow<TariffUi> = _tariffs.asStateFlow()

    private val _battery = MutableStateFlow(BatteryUi())
    val battery: StateFlow<BatteryUi> = _battery.asStateFlow()

    private val _averageCharge = MutableStateFlow(AverageCharge.NONE)
    val averageCharge: StateFlow<AverageCharge> = _averageCharge.asStateFlow()

    private val _charging = MutableStateFlow(ChargingUi())
    val charging: StateFlow<ChargingUi> = _charging.asStateFlow()

    /**
     * Board state outlives each reload: filters, chart metric, expanded months and days and the
     * selection are carried into every loadBoard result.
     */
    private val _board = MutableStateFlow(TripsBoardUi())
    val board: StateFlow<TripsBoardUi> = _board.asStateFlow()

    private val _tripDetail = MutableStateFlow(TripDetailUi())
    val tripDetail: StateFlow<TripDetailUi> = _tripDetail.asStateFlow()

    private val _sessionDetail = MutableStateFlow(SessionDetailUi())
    val sessionDetail: StateFlow<SessionDetailUi> = _sessionDetail.asStateFlow()

    private val _temperature = MutableStateFlow(TemperatureUi())
    val temperature: StateFlow<TemperatureUi> = _temperature.asStateFlow()

    /**
     * Window for the board and its chart; it is kept apart from homePeriod, so changing one never
     * reloads the other screen.
     */
    private val _period = MutableStateFlow(Period.SEVEN_DAYS)
    val period: StateFlow<Period> = _period.asStateFlow()

    private val _homePeriod = MutableStateFlow(Period.SEVEN_DAYS)
    val homePeriod: StateFlow<Period> = _homePeriod.asStateFlow()

    /** Figures for the start screen. */
    private val _homeSummary = MutableStateFlow(HomeSummaryUi())
    val homeSummary: StateFlow<HomeSummaryUi> = _homeSummary.asStateFlow()

    /**
     * Onboarding launch phases. Each phase is held for [LAUNCH_PHASE_MS] after its work
     * finishes, see [launchFromOnboarding].
     */
    private val _launch = MutableStateFlow(LaunchPhase.READY)
    val launch: StateFlow<LaunchPhase> = _launch.asStateFlow()

    /**
     * Three initial loads start before the collectors. Each emission of the feature status folds
     * the scan's status into the view state, and each capacity write re-reads the pack capacity.
     */
    init {
        refresh()
        loadBoard()
        loadHomeSummary()
        viewModelScope.launch {
            trips.status.collect { status ->
                // Replaces only these three fields; every other view-state field keeps its current
                // value.
                _ui.value = _ui.value.copy(
                    lastSync = status.lastSync,
                    tariffNeedsAttention = status.tariffNeedsAttention,
                    gunUnsupported = status.gunUnsupported,
                )
            }
        }
        viewModelScope.launch {
            trips.settings.capacityWrites.collect {
                // The tick's value is unused; each emission just triggers a fresh settings read on
                // the IO dispatcher.
                val preferred = withContext(Dispatchers.IO) { trips.settings.packCapacity }
                _ui.update { it.copy(capacity = preferred) }
            }
        }
    }

    /**
     * Each call launches its own coroutine, so overlapping refreshes are allowed and the last one
     * to finish wins.
     */
    fun refresh() {
        viewModelScope.launch {
            // The feed, counters and derived figures are all read together on IO, so they reach
            // the screen as one consistent TripsUi.
            val loaded = withContext(Dispatchers.IO) { loadTripsUi() }
            // The capacity and the notice are kept from the state already on screen.
            _ui.update { old -> loaded.copy(capacity = old.capacity, notice = old.notice) }
            // These launch coroutines of their own, so battery and charging reload on every
            // refresh but finish after the counter state is published.
            loadBattery()
            loadCharging()
        }
    }

    /** Home/History/Trends: drives and charge sessions merged newest first, plus counters and derived figures. */
    private fun loadTripsUi(): TripsUi {
        // Drives are capped at 300 while sessions are not, so the merged list can exceed 300 entries.
        val drives = trips.trips(limit = HISTORY_LIMIT)
        // The sort is stable, so entries with equal atMillis keep drives before charges.
        val merged = buildList<HistoryEntry> {
            drives.forEach { add(HistoryEntry.Drive(it)) }
            trips.sessions().forEach { add(HistoryEntry.Charge(it)) }
        }.sortedByDescending { it.atMillis }

        // Read once so both counters use the same progress snapshot.
        val progress = trips.liveProgress()
        val lifetime = trips.lifetimeSinceInstall()
        return TripsUi(
            entries = merged,
            counterA = trips.counter(COUNTER_A, progress),
            counterB = trips.counter(COUNTER_B, progress),
            counterAResetAt = trips.settings.counterAnchor(COUNTER_A).resetAtMillis,
            counterBResetAt = trips.settings.counterAnchor(COUNTER_B).resetAtMillis,
            sinceInstall = lifetime,
            consumptionBaseline = trips.consumptionBaseline(),
            shortConsumption = trips.shortConsumption(),
            health = trips.healthSeries(),
            tariffNeedsAttention = !trips.pricing.tariffIsSet(),
            currency = trips.settings.currency,
            gunUnsupported = trips.status.value.gunUnsupported,
            insight = HomeInsight.of(
                recent = trips.shortConsumption(),
                baseline = trips.consumptionBaseline(),
                temperature = trips.temperatureChart(),
            ),
            weekKm = drivenSince(Period.SEVEN_DAYS),
            lastSync = trips.status.value.lastSync,
        )
    }

    // --- session board (the primary trip view) ---

    fun loadBoard() {
        // The window, zone and clock are read once, so the stored range, the query and the chart
        // all use the same start and end.
        val window = _period.value
        val zone = ZoneId.systemDefault()
        val now = System.currentTimeMillis()
        // A period with no start yields 0, which is stored as the range start; rebuildChart turns
        // 0 into null before handing it to the chart.
        val start = window.startMillis(now, zone) ?: 0L
        // The range is published before the query runs, so the header shows the new window while
        // the records load.
        _board.value = _board.value.copy(rangeFromMillis = start, rangeToMillis = now)

        viewModelScope.launch {
            // Filters are read inside the coroutine, so a filter set just before loadBoard is
            // included in this query.
            val shown = _board.value
            val read = withContext(Dispatchers.IO) {
                // Gathering the records, parked sessions, cold penalty and consumption baseline in
                // one IO block keeps all the database and derivation work off the main thread.
                BoardRead(
                    records = TripsBoard.applyFilters(
                        trips.trips(start, now),
                        shown.filter,
                        shown.sourceFilter,
                        shown.minDistanceKm,
                    ),
                    parked = TripsBoard.applyParkedFilters(
                        trips.parkedSessions(start),
                        shown.filter,
                        shown.sourceFilter,
                    ),
                    coldPenaltyPercent = coldPenalty(),
                    consumptionBaseline = Consumption.accept(trips.historicalConsumption()),
                )
            }
            val records = read.records
            val parked = read.parked
            val coldPenaltyPercent = read.coldPenaltyPercent
            val baseline = read.consumptionBaseline
            val periods = TripsBoard.group(records, parked, zone)
            // Missing distances and energies count as zero, so a record without readings still
            // counts as a trip but adds nothing to the totals.
            val total = records.sumOf { it.distanceKm ?: 0.0 }
            val totalEnergy = records.sumOf { it.energyKwh ?: 0.0 }
            // Stops are kept in records for grouping and the chart but left out of trips, driving
            // time and the stops figure: with 10 records of which 3 are stops, trips is 7 and
            // filteredStops is 3.
            val sessions = records.filterNot { TripsBoard.isStop(it) }
            _board.update { old ->
                val current = old.selected
                // The selection is swapped for the freshly loaded record with the same id, so the
                // detail panel shows edited values such as a new cost.
                val selected = if (current == null) {
                    null
                } else {
                    records.firstOrNull { it.id == current.id }
                }
                // The selected record is no longer in the loaded list.
                val lost = current != null && selected == null

                // Fields not listed here, such as filter, chartMetric and filtersSheetOpen, are carried
                // over unchanged from the previous board.
                old.copy(
                    loading = false,
                    months = periods,
                    expandedMonths =
                        old.expandedMonths.ifEmpty {
                            // Only when no month is expanded is the first period's month opened;
                            // if the user collapses every month, the next reload opens that first
                            // month again.
                            periods
                                .firstOrNull()
                                ?.startOfMonthMillis
                                ?.let { setOf(it) }
                                .orEmpty()
                        },
                    expandedDays =
                        old.expandedDays.ifEmpty {
                            // Same rule for days: the first day of the first period is opened only
                            // while no day is expanded.
                            periods
                                .firstOrNull()
                                ?.days
                                ?.firstOrNull()
                                ?.startOfDayMillis
                                ?.let { setOf(it) }
                                .orEmpty()
                        },
                    records = records,
                    totalKm = total,
                    totalKwh = totalEnergy,
                    avgConsumption = TripsBoard.per100(totalEnergy, total),
                    totalCost = records.sumOf { it.cost ?: 0.0 },
                    driveCount = sessions.size,
                    stopCount = records.size - sessions.size,
                    parkedCount = parked.size,
                    parkedMillis = parked.sumOf { it.durationMillis },
                    parkedKwh = parked.sumOf { it.energyLostKwh ?: 0.0 }.coerceAtLeast(0.0),
                    drivingMillis = sessions.sumOf { s -> s.endMillis?.let { e -> (e - s.startMillis).coerceAtLeast(0L) } ?: 0L },
                    rangeFromMillis = start,
                    rangeToMillis = now,
                    selected = selected,
                    selectedRoute = if (lost) emptyList() else old.selectedRoute,
                    selectedRouteLoading = if (lost) false else old.selectedRouteLoading,
                    detailMenuOpen = if (lost) false else old.detailMenuOpen,
                    currency = trips.settings.currency,
                    consumptionBaseline = baseline,
                    coldPenaltyPercent = coldPenaltyPercent,
                )
            }
            // Runs after the update so the chart is built from the records just stored; the chart
            // reads the board state, not the local lists.
            rebuildChart()
        }
    }

    /**
     * Builds the chart bars from the stored records, period, metric and filter, and clears any
     * selected bar because bar indexes change with a new set of bars.
     */
    private fun rebuildChart() {
        val current = _board.value
        val bars = TripsBoard.chartBars(
            current.records,
            _period.value,
            current.chartMetric,
            current.filter,
            current.rangeFromMillis.takeIf { it > 0L },
            current.rangeToMillis.takeIf { it > 0L },
            ZoneId.systemDefault(),
        )
        _board.update { it.copy(chartBars = bars, selectedBarIndex = null) }
    }

    /** Percentage by which the cold median consumption exceeds the warm one. */
    private fun coldPenalty(): Int? {
        // Gives null unless the temperature chart is available and has both medians and a positive
        // warm median.
        val summary = (trips.temperatureChart() as? Gated.Available<TempConsumptionChart>)?.value?.summary
            ?: return null
        val cold = summary.coldMedian ?: return null
        val warm = summary.warmMedian ?: return null
        if (warm <= 0.0) return null
        // Example: cold 22.0 and warm 18.0 give (4.0 / 18.0) × 100 = 22.2, rounded to 22; a colder
        // median below the warm one gives a negative percentage.
        return ((cold - warm) / warm * PERCENT).roundToInt()
    }

    /**
     * Uses the throwable's message word for word when it has text; a null or blank message becomes
     * the no-detail wording.
     */
    private fun detailOf(e: Throwable): Say =
        e.message?.takeIf { it.isNotBlank() }?.let { verbatim(it) } ?: say(Wording.NO_DETAIL_GIVEN)

    private fun drivenSince(period: Period): Double {
        val now = System.currentTimeMillis()
        val start = period.startMillis(now, ZoneId.systemDefault()) ?: 0L
        return trips.trips(start, now)
            .filterNot { TripsBoard.isStop(it) }
            .sumOf { it.distanceKm ?: 0.0 }
    }

    /** Range a week of parked drain costs, at the historical consumption. */
    private fun rangeLostPerWeek(drain: Gated<DrainRate>, capacityKwh: Double?): Double? {
        // Null when the drain rate has no value, no capacity is set, or the historical consumption
        // is not accepted.
        val kwhPerDay = drain.valueOrNull()?.kwhPerDay ?: return null
        if (capacityKwh == null) return null
        val consumption = Consumption.accept(trips.historicalConsumption()) ?: return null
        // One day's drain times 7 is the week's energy: 0.5 kWh per day gives 3.5 kWh, which
        // rangeKm converts to kilometres at the accepted consumption.
        return Consumption.rangeKm(kwhPerDay * DAYS_IN_WEEK, consumption)
    }

    private fun span(from: Long, to: Long?): LongRange? =
        to?.takeIf { it >= from }?.let { from..it }

    /**
     * Adds a missing key or removes a present one: {1, 2} toggled with 2 gives {1}, and with 3
     * gives {1, 2, 3}.
     */
    private fun Set<Long>.toggle(value: Long): Set<Long> =
        if (value in this) this - value else this + value

    /**
     * Bundles the four results read on IO so they come back from a single withContext.
     */
    data class BoardRead(
        val records: List<TripRecord>,
        val parked: List<ParkedSession>,
        val coldPenaltyPercent: Int?,
        val consumptionBaseline: Double?,
    )

    /**
     * loaded stays false until the read finishes, so a null session with loaded true means none
     * was found for that id.
     */
    data class SessionDetailUi(
        val session: ChargingSession? = null,
        val loaded: Boolean = false,
    )

    /**
     * loaded stays false until the trip, route speed and location permission have all been read.
     */
    data class TripDetailUi(
        val trip: TripRecord? = null,
        val maximumSpeedKmh: Double? = null,
        val hasLocationPermission: Boolean = false,
        val loaded: Boolean = false,
    )

    // --- tariffs ---

    fun refreshTariffs() {
        /**
         * The whole TariffUi is replaced by the value built on IO, not merged with the current
         * one.
         */
        viewModelScope.launch {
            _tariffs.value = withContext(Dispatchers.IO) {
                // Pricing: the tariff timeline, flat prices and measured charging losses.
                TariffUi(
                    periods = trips.pricing.timeline().periods,
                    currency = trips.settings.currency,
                    flatAc = trips.settings.flatAcPricePerKwh,
                    flatDc = trips.settings.flatDcPricePerKwh,
                    measuredAcLoss = trips.measuredLossPercent(ChargeType.AC),
                    measuredDcLoss = trips.measuredLossPercent(ChargeType.DC),
                )
            }
        }
    }

    /**
     * Storing a tariff period reprices stored records, so the report's summary becomes the notice
     * and both the tariffs and the counters are reloaded afterwards.
     */
    fun putPeriod(period: TariffPeriod) {
        viewModelScope.launch {
            val report = withContext(Dispatchers.IO) { trips.putTariffPeriod(period) }
            _tariffs.value = _tariffs.value.copy(
                notice = say(Wording.TARIFF_REPRICED, report.said()),
            )
            refreshTariffs()
            refresh()
        }
    }

    /**
     * Deleting a period also reprices, so it follows the same notice-then-reload order as
     * putPeriod.
     */
    fun deletePeriod(startMillis: Long) {
        viewModelScope.launch {
            // The period is identified only by its start time in milliseconds.
            val report = withContext(Dispatchers.IO) { trips.deleteTariffPeriod(startMillis) }
            _tariffs.value = _tariffs.value.copy(
                notice = say(Wording.TARIFF_REPRICED, report.said()),
            )
            refreshTariffs()
            refresh()
        }
    }

    /**
     * The currency shows in both the tariff and the counter state, so both are reloaded after the
     * write.
     */
    fun setCurrency(currency: String) {
        viewModelScope.launch {
            // The code is stored as given; nothing is checked here.
            withContext(Dispatchers.IO) { trips.settings.currency = currency }
            refreshTariffs()
            refresh()
        }
    }

    /**
     * Either rate may be null; the value is passed to the feature as given.
     */
    fun setFlatRates(ac: Double?, dc: Double?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { trips.setFlatRates(ac, dc) }
            refreshTariffs()
            refresh()
        }
    }

    fun dismissTariffNotice() { _tariffs.value = _tariffs.value.copy(notice = null) }

    // --- car ---

    fun setCarModel(name: String?) {
        // refresh picks up the new car model and its derived state once the write is done.
        viewModelScope.launch {
            withContext(Dispatchers.IO) { trips.setCarModel(name) }
            refresh()
        }
    }

    fun knownModels(): List<PackModel> = trips.knownModels()

    /**
     * The capacity is checked on the calling thread first; a rejection only sets the notice and
     * nothing is written.
     */
    fun confirmCapacity(kwh: Double?) {
        val rejection = CapacityPresentation.rejectionOrNull(kwh)
        if (rejection != null) {
            _ui.value = _ui.value.copy(notice = rejection)
            return
        }
        viewModelScope.launch {
            // kwh may be null; it is passed to settings unchanged.
            withContext(Dispatchers.IO) { trips.settings.confirmPackCapacity(kwh) }
            // A successful write clears any earlier rejection notice before the counters reload.
            _ui.value = _ui.value.copy(notice = null)
            refresh()
        }
    }

    /**
     * The slot is passed to the feature as given, with no check against COUNTER_A or COUNTER_B.
     */
    fun resetCounter(slot: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { trips.resetCounter(slot) }
            refresh()
        }
    }

    fun dismissNotice() { _ui.value = _ui.value.copy(notice = null) }

    /**
     * Reads the permission on the calling thread, unlike refresh, which reads it on IO.
     */
    fun hasHistoryPermission(): Boolean = trips.hasHistoryPermission()

    fun hasLocationPermission(): Boolean = trips.routes.hasPermission()

    // --- onboarding ---

    fun launchFromOnboarding(currency: String, ac: Double?, dc: Double?, rule: TripPricingRule) {
        // Any phase other than READY ignores the call, and the shown code never sets READY again,
        // so onboarding launches once per view model.
        if (_launch.value != LaunchPhase.READY) return
        viewModelScope.launch {
            _launch.value = LaunchPhase.SAVING
            // Currency, rates and pricing rule are stored before the sync starts, so the import
            // runs with the chosen pricing already saved.
            withContext(Dispatchers.IO) {
                trips.settings.currency = currency
                trips.setFlatRates(ac, dc)
                trips.setPricingRule(rule)
            }
            // Each phase stays on screen for at least LAUNCH_PHASE_MS after its work ends, so even
            // fast saves show every step.
            delay(LAUNCH_PHASE_MS)
            _launch.value = LaunchPhase.IMPORTING
            withContext(Dispatchers.IO) { trips.runSync() }
            // These three start their own coroutines, so DONE may be published before the board
            // and home figures finish loading.
            refresh()
            loadBoard()
            loadHomeSummary()
            delay(LAUNCH_PHASE_MS)
            _launch.value = LaunchPhase.DONE
        }
    }

    /**
     * Skips the settings and the import and only steps through SAVING to DONE, under the same
     * READY guard.
     */
    fun launchWithoutCarStep() {
        if (_launch.value != LaunchPhase.READY) return
        viewModelScope.launch {
            _launch.value = LaunchPhase.SAVING
            delay(LAUNCH_PHASE_MS)
            _launch.value = LaunchPhase.DONE
        }
    }

    // --- home ---

    fun setHomePeriod(period: Period) {
        // Choosing the period already shown does nothing, so no reload is started.
        if (_homePeriod.value == period) return
        _homePeriod.value = period
        loadHomeSummary()
    }

    /**
     * The home insight card's refresh: works the insight out again from the stored history, which
     * rebuilds TripsUi.insight.
     */
    fun prepareInsightShare() {
        refresh()
    }

    fun loadHomeSummary() {
        val window = _homePeriod.value
        val zone = ZoneId.systemDefault()
        val now = System.currentTimeMillis()
        // A period with no start counts from 0, covering the whole history.
        val from = window.startMillis(now, zone) ?: 0L
        viewModelScope.launch {
            // Stops are dropped before summing, so the home figures count drives only.
            val drives = withContext(Dispatchers.IO) {
                trips.trips(from, now).filterNot { TripsBoard.isStop(it) }
            }
            val distance = drives.sumOf { it.distanceKm ?: 0.0 }
            val energy = drives.sumOf { it.energyKwh ?: 0.0 }
            // The arguments are positional, so their order must match the HomeSummaryUi
            // constructor; missing cost counts as zero.
            _homeSummary.value = HomeSummaryUi(
                true,
                distance,
                energy,
                TripsBoard.per100(energy, distance),
                drives.sumOf { it.cost ?: 0.0 },
                drives.size,
            )
        }
    }

    // --- trip and session detail ---

    fun loadTrip(id: Long) {
        // The previous trip is cleared at once, with loaded false, so it is not shown while the
        // new one loads.
        _tripDetail.value = TripDetailUi()
        viewModelScope.launch {
            _tripDetail.value = withContext(Dispatchers.IO) {
                val trip = trips.trips().firstOrNull { it.id == id }
                // An unknown id gives a null trip and null top speed; permission is still read.
                TripDetailUi(
                    trip = trip,
                    maximumSpeedKmh = trip?.let { trips.maximumSpeedKmh(it.id) },
                    hasLocationPermission = trips.routes.hasPermission(),
                    loaded = true,
                )
            }
        }
    }

    /**
     * Same reset-then-load pattern as loadTrip, for a charging session.
     */
    fun loadSession(id: Long) {
        _sessionDetail.value = SessionDetailUi()
        viewModelScope.launch {
            _sessionDetail.value = withContext(Dispatchers.IO) {
                SessionDetailUi(session = trips.sessions().firstOrNull { it.id == id }, loaded = true)
            }
        }
    }

    fun selectRecord(trip: TripRecord) {
        // Selecting the record already shown does nothing, so its loaded route is not fetched
        // again.
        if (_board.value.selected?.id == trip.id) return
        // The selection is shown at once with an empty, loading route, before the trail is read.
        _board.update {
            it.copy(
                selected = trip,
                selectedRoute = emptyList(),
                selectedRouteLoading = true,
                selectedMaximumSpeedKmh = null,
                detailMenuOpen = false,
            )
        }
        viewModelScope.launch {
            val samples = withContext(Dispatchers.IO) { trips.routePoints(trip.id) }
            val hasPermission = trips.routes.hasPermission()
            // If the user picked another record or cleared the selection while the trail loaded,
            // this result is dropped, so a slow load never overwrites a newer selection.
            _board.update { old ->
                if (old.selected?.id != trip.id) {
                    old
                } else {
                    old.copy(
                        selectedRoute = samples,
                        selectedRouteLoading = false,
                        selectedMaximumSpeedKmh = RouteStatistics.INSTANCE.maximumSpeedKmh(samples),
                        hasLocationPermission = hasPermission,
                    )
                }
            }
        }
    }

    fun clearSelectedRecord() {
        _board.update {
            it.copy(
                selected = null,
                selectedRoute = emptyList(),
                selectedRouteLoading = false,
                selectedMaximumSpeedKmh = null,
                detailMenuOpen = false,
            )
        }
    }

    /**
     * After the feature handles the permission result, the notice says whether routes are recorded
     * now.
     */
    fun onLocationPermissionResult() {
        viewModelScope.launch {
            // No grant result is passed in, so this starts after any answer.
            withContext(Dispatchers.IO) { trips.routes.start() }
            _ui.value = _ui.value.copy(
                notice = if (trips.routes.hasPermission()) {
                    say(Wording.ROUTES_NOW_RECORDED)
                } else {
                    say(Wording.ROUTES_NOT_RECORDED)
                },
            )
            // An open trip detail is reloaded so its permission flag and route reflect the new
            // permission.
            _tripDetail.value.trip?.let { loadTrip(it.id) }
        }
    }

    // --- filtering board ---

    fun setPeriod(period: Period) {
        // Same guard as setHomePeriod: an unchanged period starts no reload.
        if (_period.value == period) return
        _period.value = period
        loadBoard()
    }

    /**
     * Unlike the other filter setters there is no equality guard, so every call reloads the board.
     */
    fun setBoardFilter(filter: TripFilter) {
        _board.update {
            // Stops have no distance, so a per-100 chart falls back to kWh.
            val metric =
                if (filter == TripFilter.STOPS_ONLY && it.chartMetric == ChartMetric.PER_100) {
                    ChartMetric.KWH
                } else {
                    it.chartMetric
                }
            it.copy(filter = filter, chartMetric = metric)
        }
        loadBoard()
    }

    /**
     * Filters are stored before loadBoard, which reads them from the board state when building the
     * query.
     */
    fun setSourceFilter(source: TripSourceFilter) {
        if (_board.value.sourceFilter == source) return
        _board.update { it.copy(sourceFilter = source) }
        loadBoard()
    }

    fun setMinDistance(km: Int) {
        if (_board.value.minDistanceKm == km) return
        _board.update { it.copy(minDistanceKm = km) }
        loadBoard()
    }

    /**
     * All three filters go back to their widest setting in one update, followed by a single
     * reload.
     */
    fun resetFilters() {
        _board.update {
            it.copy(filter = TripFilter.ALL, sourceFilter = TripSourceFilter.ALL, minDistanceKm = 0)
        }
        loadBoard()
    }

    /**
     * These only flip flags in the state; no data is read.
     */
    fun openFilters() { _board.update { it.copy(filtersSheetOpen = true) } }

    fun closeFilters() { _board.update { it.copy(filtersSheetOpen = false) } }

    /**
     * The records do not depend on the metric, so only the chart is rebuilt and no reload is
     * started.
     */
    fun setChartMetric(metric: ChartMetric) {
        _board.update { it.copy(chartMetric = metric, selectedBarIndex = null) }
        rebuildChart()
    }

    fun selectBar(index: Int?) { _board.update { it.copy(selectedBarIndex = index) } }

    /**
     * Days and months are keyed by their start instant as stored in the board periods.
     */
    fun toggleDay(dayMillis: Long) {
        _board.update { it.copy(expandedDays = it.expandedDays.toggle(dayMillis)) }
    }

    fun toggleMonth(monthMillis: Long) {
        _board.update { it.copy(expandedMonths = it.expandedMonths.toggle(monthMillis)) }
    }

    fun openDetailMenu() { _board.update { it.copy(detailMenuOpen = true) } }

    fun closeDetailMenu() { _board.update { it.copy(detailMenuOpen = false) } }

    // --- record actions ---

    fun onLongPressRecord(trip: TripRecord) { _board.update { it.copy(actionsFor = trip) } }
    fun dismissRecordActions() { _board.update { it.copy(actionsFor = null) } }
    /**
     * The long-pressed record moves from the actions sheet to the delete confirmation in one
     * update, so both never show at once.
     */
    fun confirmDeleteFromActions() {
        _board.update { it.copy(deleteConfirm = it.actionsFor, actionsFor = null) }
    }
    /**
     * Closes the actions sheet first, then selects the record through the usual selection path,
     * which loads its route.
     */
    fun showDetailsFromActions() {
        val record = _board.value.actionsFor ?: return
        _board.update { it.copy(actionsFor = null) }
        selectRecord(record)
    }

    /**
     * Closes any open sheet or menu so only the confirmation dialog remains.
     */
    fun requestDelete(trip: TripRecord) {
        _board.update { it.copy(actionsFor = null, deleteConfirm = trip, detailMenuOpen = false) }
    }

    fun dismissDelete() { _board.update { it.copy(deleteConfirm = null) } }

    /**
     * The pending record is taken and the dialog closed before the delete runs; with nothing
     * pending the call does nothing.
     */
    fun confirmDelete() {
        val record = _board.value.deleteConfirm ?: return
        _board.update { it.copy(deleteConfirm = null) }
        viewModelScope.launch {
            // Deletes by the trip's id only; no other field is consulted.
            withContext(Dispatchers.IO) { trips.deleteTrip(record.id) }
            // A deleted record that is still selected is cleared, so the detail panel does not
            // keep showing it.
            if (_board.value.selected?.id == record.id) clearSelectedRecord()
            loadBoard()
            refresh()
        }
    }

    /**
     * Deletes by id without a confirmation step and then reloads the counters and the board.
     */
    fun deleteTrip(id: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { trips.deleteTrip(id) }
            refresh()
            loadBoard()
        }
    }

    // --- charging ---

    fun loadCharging(period: Period = _charging.value.period) {
        viewModelScope.launch {
            // The selected id is captured before the reload, so the same session stays selected if
            // it is still in the new list; otherwise selection and curve become empty.
            val selectedId = _charging.value.selected?.id
            _charging.value = withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                val sessions = trips.sessions(period.startMillis(now, ZoneId.systemDefault()) ?: 0L, now)
                val selected = sessions.firstOrNull { it.id == selectedId }
                ChargingUi(
                    period = period,
                    sessions = sessions,
                    totals = ChargingTotals.of(sessions),
                    currency = trips.settings.currency,
                    selected = selected,
                    curve = selected?.let { trips.curvePoints(it.id) }.orEmpty(),
                    gunUnsupported = trips.status.value.gunUnsupported,
                    loaded = true,
                )
            }
        }
    }

    fun setChargingPeriod(period: Period) {
        loadCharging(period)
    }

    /**
     * A null session clears the selection and curve at once, with no read.
     */
    fun selectSession(session: ChargingSession?) {
        if (session == null) {
            _charging.value = _charging.value.copy(selected = null, curve = emptyList())
            return
        }
        viewModelScope.launch {
            // The curve is read before the state changes, so selection and curve are published
            // together.
            val curve = withContext(Dispatchers.IO) { trips.curvePoints(session.id) }
            _charging.value = _charging.value.copy(selected = session, curve = curve)
        }
    }

    fun addChargeByHand(nowMillis: Long = System.currentTimeMillis()) {
        viewModelScope.launch {
            // The new session is selected right away; loadCharging then finds it by id in the
            // fresh list and loads its curve.
            val added = withContext(Dispatchers.IO) {
                // Zero-length session: start and end are both nowMillis.
                val id = trips.addSessionByHand(
                    ChargingSession(startMillis = nowMillis, endMillis = nowMillis, detectionPath = ChargeDetectionPath.MANUAL),
                )
                // Null when no stored session carries the returned id.
                trips.sessions().firstOrNull { it.id == id }
            }
            _charging.value = _charging.value.copy(selected = added, curve = emptyList())
            loadCharging()
        }
    }

    fun loadAverageCharge() {
        viewModelScope.launch {
            _averageCharge.value = withContext(Dispatchers.IO) {
                // The average comes from the most recent RECENT_CHARGES charges.
                // The trend starts at the oldest of those charges and "since charge" at the end
                // of the latest one.
                val now = System.currentTimeMillis()
                val recent = trips.sessions().sortedByDescending { it.startMillis }.take(RECENT_CHARGES)
                val from = recent.lastOrNull()?.startMillis ?: 0L
                val points = SocHistory.of(trips.trips(from, now), trips.sessions(from, now), trips.parkedSessions(from), from, now)
                AverageCharge.of(points, recent.firstOrNull()?.endMillis, now)
            }
        }
    }

    /**
     * refresh also reloads charging, so the session list drops the deleted one.
     */
    fun deleteSession(id: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) { trips.deleteSession(id) }
            refresh()
        }
    }

    /**
     * The open session detail is reloaded so it shows the new reading, then refresh updates the
     * counters and charging list.
     */
    fun setMeterReading(id: Long, kwh: Double?) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // An unknown id is ignored.
                trips.sessions().firstOrNull { it.id == id }?.let { session ->
                    // Only the reading changes; every other session field is copied unchanged.
                    trips.editSession(session.copy(meterReadingKwh = kwh))
                }
            }
            loadSession(id)
            refresh()
        }
    }

    // --- battery ---

    fun setSocWindow(window: SocWindow) {
        _battery.value = _battery.value.copy(socWindow = window)
        loadBattery()
    }

    fun setDrainWindow(window: DrainWindow) {
        _battery.value = _battery.value.copy(drainWindow = window)
        loadBattery()
    }

    /** Off the main thread: this reads the database and derives. */
    fun loadBattery() {
        viewModelScope.launch {
            // Both windows are captured before the IO work, so one load uses one consistent pair
            // even if the user changes a window meanwhile.
            val socWindow = _battery.value.socWindow
            val drainWindow = _battery.value.drainWindow
            // The drain rate is read once and used both for display and for the weekly range loss.
            _battery.value = withContext(Dispatchers.IO) {
                val now = System.currentTimeMillis()
                val drain = trips.drainRate(now - drainWindow.days * DAY_MILLIS, now)
                BatteryUi(
                    socHistory = (now - socWindow.millis).let { from ->
                        SocHistory.of(trips.trips(from, now), trips.sessions(from, now), trips.parkedSessions(from), from, now)
                    },
                    socWindow = socWindow,
                    drain = drain,
                    drainWindow = drainWindow,
                    rangeLostPerWeekKm = rangeLostPerWeek(drain, trips.settings.packCapacityKwh),
                )
            }
        }
    }

    fun loadTemperature() {
        viewModelScope.launch {
            // loaded turns true even if the chart comes back unavailable, so the screen can tell
            // an empty answer from a pending one.
            _temperature.value = withContext(Dispatchers.IO) {
                // The temperature–consumption chart is rebuilt from all recorded trips.
                val records = trips.trips()
                // pointCount counts these points, not the records read above.
                val points = TemperatureConsumption.pointsFrom(records)
                TemperatureUi(
                    chart = TemperatureConsumption.chart(records),
                    pointCount = points.size,
                    loaded = true,
                )
            }
        }
    }

    // --- storage and sync ---

    fun storagePermissionRoute(showRationale: Boolean): PermissionRoute =
        StoragePermission.routeFor(trips.settings.storagePermissionEverAsked, showRationale)

    /**
     * Notes on IO that the storage permission was asked; storagePermissionRoute reads that note on
     * its next call.
     */
    fun onStoragePermissionAsked() {
        // Setting true is idempotent, so repeat dialogs leave the flag unchanged.
        viewModelScope.launch { withContext(Dispatchers.IO) { trips.settings.storagePermissionEverAsked = true } }
    }

    /**
     * Any permission answer leads straight to a sync.
     */
    fun onStoragePermissionResult() { runSync() }

    fun onAppSettingsUnavailable() {
        _ui.value = _ui.value.copy(notice = say(Wording.STORAGE_SETTINGS_PAGE_MISSING))
    }

    fun runSync() {
        viewModelScope.launch {
            // The working flag covers the whole sync and is cleared together with the report
            // notice.
            _ui.value = _ui.value.copy(busy = true)
            val report = withContext(Dispatchers.IO) { trips.runSync() }
            _ui.value = _ui.value.copy(
                busy = false,
                notice = say(
                    Wording.SYNC_REPORT,
                    TripsText.historyImport(report.outcome, report.imported, report.upgraded, report.refused),
                ),
            )
            // The import changes counters and trips, so both the counter state and the board
            // reload.
            refresh()
            loadBoard()
        }
    }

    // --- backup ---

    fun restoreBackup(file: File, passphrase: CharArray?) {
        viewModelScope.launch {
            // Any earlier notice is cleared and the working flag set before the restore is
            // attempted.
            _ui.value = _ui.value.copy(busy = true, notice = null)
            when (val outcome = withContext(Dispatchers.IO) { restoreBackupOutcome(file, passphrase) }) {
                is RestoreOutcome.Restored -> {
                    // On success working stays true and control passes to AppRestart.afterRestore
                    // with the held context.
                    _ui.value = _ui.value.copy(busy = true, notice = say(Wording.RESTORE_DONE))
                    AppRestart.afterRestore(context)
                }

                is RestoreOutcome.Rejected -> finishFailedRestore(
                    say(Wording.RESTORE_REJECTED, outcome.why),
                )

                RestoreOutcome.WrongPassphrase ->
                    finishFailedRestore(say(Wording.RESTORE_WRONG_PASSPHRASE))
            }
        }
    }

    /**
     * Restore as an outcome. The live recorder is stopped first, and the
     * passphrase is wiped once the restore has been attempted.
     */
    private fun restoreBackupOutcome(
        file: File,
        passphrase: CharArray?,
    ): RestoreOutcome {
        // A missing file is rejected before the recorder is stopped.
        if (!file.isFile) return RestoreOutcome.Rejected(say(Wording.RESTORE_NO_FILE, verbatim(file.path)))
        trips.stopForRestore()
        // runCatching lets the passphrase wipe below run even when the restore throws; the failure
        // becomes a Rejected outcome.
        val restored = runCatching {
            FileInputStream(file).use { trips.backup.restore(it, passphrase) }
        }
        passphrase?.fill('\u0000')
        restored.exceptionOrNull()?.let {
            return RestoreOutcome.Rejected(say(Wording.RESTORE_UNREADABLE, detailOf(it)))
        }
        return restored.getOrThrow()
    }

    /**
     * Called on the main thread after a rejected restore or a wrong passphrase; it clears the
     * working flag, shows the notice and reloads the counters.
     */
    private fun finishFailedRestore(notice: Say) {
        // Nothing was restored, so nothing is paused any more.
        trips.resumeAfterRestoreFailed()
        _ui.value = _ui.value.copy(
            busy = false,
            notice = notice,
        )
        refresh()
    }

    fun exportBackup(file: File, passphrase: CharArray?) {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(busy = true)
            val notice = withContext(Dispatchers.IO) {
                // Failures are caught rather than thrown, so the passphrase zeroing below runs on
                // both paths.
                val result = runCatching {
                    file.outputStream().use { trips.backup.export(it, passphrase) }
                }
                // Zeroed in place, so the caller's array is blank after this call, wherever the
                // write lands.
                passphrase?.fill('\u0000')
                result.fold(
                    { say(Wording.BACKUP_WRITTEN, verbatim(file.path)) },
                    { failure -> say(Wording.BACKUP_FAILED, detailOf(failure)) },
                )
            }
            _ui.value = _ui.value.copy(busy = false, notice = notice)
        }
    }

    fun exportCsv(directory: File) {
        viewModelScope.launch {
            _ui.value = _ui.value.copy(busy = true)
            val notice = withContext(Dispatchers.IO) {
                // Any exception from the export becomes the failure notice instead of propagating.
                // An empty export still succeeds, reporting a count of zero files.
                runCatching { trips.exportCsv(directory) }.fold(
                    { files ->
                        val n = say(Countable.EXPORT_FILES, files.size, files.size)
                        say(Wording.EXPORT_WRITTEN, n, verbatim(directory.path))
                    },
                    { say(Wording.EXPORT_FAILED, detailOf(it)) },
                )
            }
            _ui.value = _ui.value.copy(busy = false, notice = notice)
        }
    }

    /**
     * COUNTER_A and COUNTER_B are the two counter slots read in refresh;
     * PERCENT and DAYS_IN_WEEK are the factors used in coldPenalty and rangeLostPerWeek.
     */
    companion object {
        const val COUNTER_A = 0
        const val COUNTER_B = 1
        const val DAYS_IN_WEEK = 7.0
        const val DAY_MILLIS = 86400000L
        const val HISTORY_LIMIT = 300
        const val LAUNCH_PHASE_MS = 900L
        const val PERCENT = 100.0
        const val RECENT_CHARGES = 3
    }
}
