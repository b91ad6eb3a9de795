/*
 * A one-argument function object whose classId selects a static target. invoke casts the argument
 * to the type that target takes and returns its result. The targets take a month, period, Int,
 * filter, source filter, Long, trip record, chart metric or day.
 */
package dev.landarex.ui.screens.trips

import dev.landarex.core.present.ChartMetric
import dev.landarex.core.present.Period
import dev.landarex.core.present.TripDay
import dev.landarex.core.present.TripFilter
import dev.landarex.core.present.TripMonth
import dev.landarex.core.present.TripSourceFilter
import dev.landarex.core.trips.TripRecord

class TripsListKtExternalSyntheticLambda14(val classId: Int) : Function1<Any?, Any?> {

    // Runs the lambda body selected by classId with the given argument.
    override fun invoke(o: Any?): Any? {
        // Every cast is to a non-null type, so a null or mismatched argument throws; for example,
        // classId 7 given an Int instead of a Long fails. Values outside 0 to 13 use the
        // TripRecord branch.
        return when (classId) {
            0 -> TripsListKt.`$r8$lambda$GomHOxfN6scQEWUmlJNugmUGpbc`(o as TripMonth)
            1 -> `TripsScreenKt$DetailArea$3`.`$r8$lambda$uphhmgSCHEwrQAwi7XT4_uVKN4Y`(o as TripMonth)
            2 -> TripsCallbacks.`$r8$lambda$qd8ZjjrgesxqcCiflDNNxtHPYS4`(o as Period)
            3 -> TripsCallbacks.`$r8$lambda$fkcJ6r7Kwgv8TT_9EVN_5sYdWdI`(o as Int)
            4 -> TripsCallbacks.`$r8$lambda$fLL7RH7SQ_zyOWtLeensW1jDxqs`(o as TripFilter)
            5 -> TripsCallbacks.`$r8$lambda$9SKTqa0ZPUrBWYu3iFWPNHOBmk0`(o as TripSourceFilter)
            6 -> TripsCallbacks.`$r8$lambda$JFaqnMjb9_ILk8AGj6Ed7fTcddk`(o as Int)
            7 -> TripsCallbacks.`$r8$lambda$kZFDV38MFiGC87mmA0PiIlJoqOs`(o as Long)
            8 -> TripsCallbacks.`$r8$lambda$iOlvNKY5AvbdJlfTebe74rM2nTc`(o as Long)
            9 -> TripsCallbacks.`$r8$lambda$gwM5phuCHT_L_KWlz_QjhbOljQQ`(o as TripRecord)
            10 -> TripsCallbacks.`$r8$lambda$kDhYg8KwXfA5wsku8LYz1ATnkCs`(o as TripRecord)
            11 -> TripsCallbacks.`$r8$lambda$zScBXlP6nAcNwWSVepD55cQ_6Xw`(o as TripRecord)
            12 -> TripsCallbacks.`$r8$lambda$5i2loe0YAuDdPbph8lAs_zQtln8`(o as ChartMetric)
            13 -> TripsListKt.`$r8$lambda$NFIQtX_05gdwTViQIuwksEj6f3s`(o as TripDay)
            else -> TripsScreenKt.`$r8$lambda$mzYAp34ZqqrgrMSQK0YNUrTZ2uE`(o as TripRecord)
        }
    }
}
