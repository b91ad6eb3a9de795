package dev.landarex.trips

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import dev.landarex.core.charging.ChargeDetectionPath
import dev.landarex.core.charging.ChargeEnergySource
import dev.landarex.core.charging.ChargeType
import dev.landarex.core.charging.ChargeTypeBasis
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.charging.ChargingStatus
import dev.landarex.core.derived.ParkStartCapture
import dev.landarex.core.derived.ParkedSession
import dev.landarex.core.text.Trace
import dev.landarex.core.trips.OdometerFence
import dev.landarex.core.trips.RoutePoint
import dev.landarex.core.trips.TripEnergySource
import dev.landarex.core.trips.TripRecord
import dev.landarex.core.trips.TripSource

// Functional SQL utils + the trip / charging / parked row codecs。
// 成对的读写并排放，一起漂移。

/** 把可空值写进 [ContentValues]：null 写成 SQL NULL。 */
internal fun ContentValues.putNullable(key: String, value: Long?) =
    if (value == null) putNull(key) else put(key, value)

/**
 * Double counterpart of the Long overload. null becomes SQL NULL, not 0.0.
 */
internal fun ContentValues.putNullable(key: String, value: Double?) =
    if (value == null) putNull(key) else put(key, value)

/** 把 Cursor 的每一行映成 [T]，把 while(moveToNext) 循环收进来。 */
internal fun <T> Cursor.map(body: Cursor.() -> T): List<T> {
    val list = ArrayList<T>()
    // Iterates from the cursor's current position, so rows already passed are skipped. An empty
    // cursor gives an empty list. The cursor is not closed here.
    while (moveToNext()) list.add(body())
    return list
}

/** `column` 的 Double，缺列（列未加）或 NULL → null。 */
internal fun Cursor.nullableDouble(column: String): Double? {
    val i = getColumnIndex(column)
    // getColumnIndex returns -1 for a missing column, unlike getColumnIndexOrThrow, so an older
    // schema without the column reads as null. The isNull check keeps a NULL from being read as a
    // number.
    return if (i < 0 || isNull(i)) null else getDouble(i)
}

internal fun Cursor.nullableLong(column: String): Long? {
    val i = getColumnIndex(column)
    // Same rule as nullableDouble: a missing column or NULL gives null.
    return if (i < 0 || isNull(i)) null else getLong(i)
}

internal fun Cursor.nullableString(column: String): String? {
    val i = getColumnIndex(column)
    // Same rule as nullableDouble: a missing column or NULL gives null.
    return if (i < 0 || isNull(i)) null else getString(i)
}

/** 一对 odometer-fence 列（[beginCol] = 行首、[endCol] = 行尾）读成 [OdometerFence]；任一缺或 NULL 即 null。 */
private fun Cursor.readFence(beginCol: String, endCol: String): OdometerFence? {
    // Both ends are required. If either is absent the result is null, never a half-filled fence.
    val begin = nullableLong(beginCol) ?: return null
    val end = nullableLong(endCol) ?: return null
    return OdometerFence(begin, end)
}

/** 把 [TripRecord] 投成 trips 行。id 为 0（新插）时省略让 rowid 生效，非 0（更新）时写入以定位行。 */
private fun TripRecord.toValues(): ContentValues = ContentValues().apply {
    // Leaving id out on insert lets SQLite assign the rowid. Writing a nonzero id keeps the same
    // row on update.
    if (id != 0L) put("id", id)
    put("start_millis", startMillis)
    putNullable("end_millis", endMillis)
    putNullable("distance_km", distanceKm)
    putNullable("energy_kwh", energyKwh)
    // Enums are stored by name and read back with valueOf. Renaming a constant makes existing rows
    // throw IllegalArgumentException on read.
    put("energy_source", energySource?.name)
    putNullable("kwh_per_100", kwhPer100)
    putNullable("soc_start", socStartPercent)
    putNullable("soc_end", socEndPercent)
    putNullable("outside_temp_start_c", outsideTempStartC)
    putNullable("outside_temp_end_c", outsideTempEndC)
    putNullable("avg_speed_kmh", avgSpeedKmh)
    putNullable("battery_temp_min_c", batteryTempMinC)
    putNullable("battery_temp_avg_c", batteryTempAvgC)
    putNullable("battery_temp_max_c", batteryTempMaxC)
    putNullable("cost", cost)
    putNullable("cost_price_per_kwh", costPricePerKwh)
    // Booleans are stored as 0/1. The reader treats any nonzero value as true.
    put("cost_is_estimate", if (costIsEstimate) 1 else 0)
    put("source", source.name)
    putNullable("car_record_id", carRecordId)
    putNullable("car_duration_seconds", carDurationSeconds)
    put("zero_distance_drain", if (zeroDistanceDrain) 1 else 0)
    // The trace goes into the note column. A null trace stores NULL, and the reader passes it to
    // Trace.read.
    put("note", trace?.value)
}

/** 把 [ChargingSession] 投成 charge_sessions 行。id 为 0（新插）时省略让 rowid 生效，
 *  非 0（更新）时写入以定位行。 */
private fun ChargingSession.toValues(): ContentValues = ContentValues().apply {
    if (id != 0L) put("id", id)
    put("start_millis", startMillis)
    // Unlike trips, a charging session always has an end time. readSession reads this column
    // without a null check.
    put("end_millis", endMillis)
    putNullable("soc_start", socStartPercent)
    putNullable("soc_end", socEndPercent)
    putNullable("energy_kwh", energyKwh)
    put("energy_source", energySource?.name)
    putNullable("energy_from_soc_kwh", energyFromSocKwh)
    putNullable("peak_power_kw", peakPowerKw)
    putNullable("average_power_kw", averagePowerKw)
    put("type", type?.name)
    putNullable("cost", cost)
    putNullable("cost_price_per_kwh", costPricePerKwh)
    putNullable("cost_loss_percent", costLossPercent)
    putNullable("meter_reading_kwh", meterReadingKwh)
    put("priced_by_hand", if (pricedByHand) 1 else 0)
    putNullable("battery_temp_min_c", batteryTempMinC)
    putNullable("battery_temp_avg_c", batteryTempAvgC)
    putNullable("battery_temp_max_c", batteryTempMaxC)
    putNullable("cell_voltage_min_v", cellVoltageMinV)
    putNullable("cell_voltage_max_v", cellVoltageMaxV)
    putNullable("aux_voltage_v", auxVoltageV)
    putNullable("outside_temp_c", outsideTempC)
    // status and detection_path are required names. readSession uses getColumnIndexOrThrow for
    // them, so a missing column throws instead of reading as null.
    put("status", status.name)
    put("detection_path", detectionPath.name)
    // putNullable has only Long and Double overloads, so the Int is widened here. readSession
    // narrows it back with toInt.
    putNullable("gun_state_at_detection", gunStateAtDetection?.toLong())
    putNullable("latitude", latitude)
    putNullable("longitude", longitude)
    put("manual", if (manual) 1 else 0)
    // Nullable enum name: null stores NULL and reads back as null.
    put("type_basis", typeBasis?.name)
    put("note", trace?.value)
}

/** 读 Cursor 当前行投成 [ChargingSession]。可空列经 [nullableDouble] 读，缺列（老库）与 NULL 都
 *  成 null。非空的布尔列按 0/1 存。 */
private fun Cursor.readSession(): ChargingSession = ChargingSession(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = getLong(getColumnIndexOrThrow("end_millis")),
    socStartPercent = nullableDouble("soc_start"),
    socEndPercent = nullableDouble("soc_end"),
    energyKwh = nullableDouble("energy_kwh"),
    energySource = nullableString("energy_source")?.let { ChargeEnergySource.valueOf(it) },
    energyFromSocKwh = nullableDouble("energy_from_soc_kwh"),
    peakPowerKw = nullableDouble("peak_power_kw"),
    averagePowerKw = nullableDouble("average_power_kw"),
    type = nullableString("type")?.let { ChargeType.valueOf(it) },
    cost = nullableDouble("cost"),
    costPricePerKwh = nullableDouble("cost_price_per_kwh"),
    costLossPercent = nullableDouble("cost_loss_percent"),
    meterReadingKwh = nullableDouble("meter_reading_kwh"),
    pricedByHand = getInt(getColumnIndexOrThrow("priced_by_hand")) != 0,
    batteryTempMinC = nullableDouble("battery_temp_min_c"),
    batteryTempAvgC = nullableDouble("battery_temp_avg_c"),
    batteryTempMaxC = nullableDouble("battery_temp_max_c"),
    cellVoltageMinV = nullableDouble("cell_voltage_min_v"),
    cellVoltageMaxV = nullableDouble("cell_voltage_max_v"),
    auxVoltageV = nullableDouble("aux_voltage_v"),
    outsideTempC = nullableDouble("outside_temp_c"),
    status = ChargingStatus.valueOf(getString(getColumnIndexOrThrow("status"))),
    detectionPath = ChargeDetectionPath.valueOf(getString(getColumnIndexOrThrow("detection_path"))),
    gunStateAtDetection = nullableLong("gun_state_at_detection")?.toInt(),
    latitude = nullableDouble("latitude"),
    longitude = nullableDouble("longitude"),
    manual = getInt(getColumnIndexOrThrow("manual")) != 0,
    typeBasis = nullableString("type_basis")?.let { ChargeTypeBasis.valueOf(it) },
    trace = Trace.read(nullableString("note")),
)

/** 读 Cursor 当前行投成 [TripRecord]。可空列经 [nullableDouble] 读，缺列（老库）与 NULL 都成 null。 */
private fun Cursor.readTrip(): TripRecord = TripRecord(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = nullableLong("end_millis"),
    distanceKm = nullableDouble("distance_km"),
    energyKwh = nullableDouble("energy_kwh"),
    energySource = nullableString("energy_source")?.let { TripEnergySource.valueOf(it) },
    kwhPer100 = nullableDouble("kwh_per_100"),
    socStartPercent = nullableDouble("soc_start"),
    socEndPercent = nullableDouble("soc_end"),
    outsideTempStartC = nullableDouble("outside_temp_start_c"),
    outsideTempEndC = nullableDouble("outside_temp_end_c"),
    avgSpeedKmh = nullableDouble("avg_speed_kmh"),
    batteryTempMinC = nullableDouble("battery_temp_min_c"),
    batteryTempAvgC = nullableDouble("battery_temp_avg_c"),
    batteryTempMaxC = nullableDouble("battery_temp_max_c"),
    cost = nullableDouble("cost"),
    costPricePerKwh = nullableDouble("cost_price_per_kwh"),
    costIsEstimate = getInt(getColumnIndexOrThrow("cost_is_estimate")) != 0,
    source = TripSource.valueOf(getString(getColumnIndexOrThrow("source"))),
    carRecordId = nullableLong("car_record_id"),
    carDurationSeconds = nullableLong("car_duration_seconds"),
    zeroDistanceDrain = getInt(getColumnIndexOrThrow("zero_distance_drain")) != 0,
    trace = Trace.read(nullableString("note")),
)

/** 读 Cursor 当前行投成 [RoutePoint]。可空列（trip_id / speed_kmh / altitude_m）经 [nullableDouble] /
 *  [nullableLong] 读，缺列与 NULL 都成 null。 */
private fun Cursor.readRoutePoint(): RoutePoint = RoutePoint(
    id = getLong(getColumnIndexOrThrow("id")),
    tripId = nullableLong("trip_id"),
    atMillis = getLong(getColumnIndexOrThrow("at_millis")),
    latitude = getDouble(getColumnIndexOrThrow("latitude")),
    longitude = getDouble(getColumnIndexOrThrow("longitude")),
    speedKmh = nullableDouble("speed_kmh"),
    altitudeMeters = nullableDouble("altitude_m"),
)

/** 读 Cursor 当前行投成 [ParkedSession]。可空列（energy_lost_kwh / odometer 两端 / sentry_on）经
 *  [nullableDouble] / [nullableLong] 读。sentry_on 由 INTEGER(0/1) 解回 Boolean? —— 0 false、非 0 true、NULL unknown。 */
private fun Cursor.readParkedSession(): ParkedSession = ParkedSession(
    id = getLong(getColumnIndexOrThrow("id")),
    startMillis = getLong(getColumnIndexOrThrow("start_millis")),
    endMillis = getLong(getColumnIndexOrThrow("end_millis")),
    socStartPercent = getDouble(getColumnIndexOrThrow("soc_start")),
    socEndPercent = getDouble(getColumnIndexOrThrow("soc_end")),
    energyLostKwh = nullableDouble("energy_lost_kwh"),
    startOdometerKm = nullableDouble("odometer_start_km"),
    endOdometerKm = nullableDouble("odometer_end_km"),
    sentryOn = nullableLong("sentry_on")?.let { it != 0L },
    outsideTempAvgC = nullableDouble("outside_temp_avg_c"),
    startCapture = ParkStartCapture.valueOf(getString(getColumnIndexOrThrow("start_capture"))),
    wakeCount = getInt(getColumnIndexOrThrow("wake_count")),
)

/** [body] 包进一个事务：成功才提交，异常则回滚后再抛，事务总被关闭。 */
internal fun <T> SQLiteDatabase.transaction(body: SQLiteDatabase.() -> T): T {
    // A body that throws skips setTransactionSuccessful, so endTransaction rolls everything back
    // and the exception still propagates. On Android, a nested call that fails also rolls back the
    // enclosing transaction.
    beginTransaction()
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {
        // Runs on every path, so the transaction is never left open. It commits only if success
        // was marked.
        endTransaction()
    }
}
