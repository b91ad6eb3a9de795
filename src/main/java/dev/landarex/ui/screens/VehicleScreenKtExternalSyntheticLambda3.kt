/*
 * Stores the arguments of one of two Compose calls, one on VehicleScreenKt and one on
 * ChargingScreenKt, and replays them when invoked with a Composer and a changed mask. The
 * constructor used fixes the class id. The id decides both which call is made and what types the
 * shared Any? fields hold, so invoke casts them back in each branch.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import dev.landarex.core.present.VehicleBoard
import dev.landarex.core.present.VehicleReadout
import dev.landarex.ui.TariffUi
import dev.landarex.ui.TripsUi
import dev.landarex.ui.car.TopDownShape

class `VehicleScreenKt$$ExternalSyntheticLambda3` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    /**
     * Holds a VehicleBoard for id 0 and a TariffUi for id 1; f$2 and f$3 likewise change type with
     * the id.
     */
    @JvmField val `f$0`: Any?
    @JvmField val `f$1`: Boolean
    @JvmField val `f$2`: Any?
    @JvmField val `f$3`: Any?
    @JvmField val `f$4`: Boolean
    @JvmField val `f$5`: Function<*>
    @JvmField val `f$6`: Modifier
    @JvmField val `f$7`: Int

    constructor(
        board: VehicleBoard,
        firstFlag: Boolean,
        longValue: Long?,
        shape: TopDownShape,
        secondFlag: Boolean,
        function: Function2<*, *, *>,
        modifier: Modifier,
        flags: Int,
    ) {
        `$r8$classId` = 0
        `f$0` = board
        `f$1` = firstFlag
        `f$2` = longValue
        `f$3` = shape
        `f$4` = secondFlag
        `f$5` = function
        `f$6` = modifier
        `f$7` = flags
    }

    /**
     * Fields are filled out of order so that the else branch can pass f$0, f$2, f$3, f$1, f$4 and
     * restore tariffUi, tripsUi, readout, firstFlag, secondFlag.
     */
    constructor(
        tariffUi: TariffUi,
        tripsUi: TripsUi,
        readout: VehicleReadout,
        firstFlag: Boolean,
        secondFlag: Boolean,
        function: Function0<*>,
        modifier: Modifier,
        flags: Int,
    ) {
        `$r8$classId` = 1
        `f$0` = tariffUi
        `f$2` = tripsUi
        `f$3` = readout
        `f$1` = firstFlag
        `f$4` = secondFlag
        `f$5` = function
        `f$6` = modifier
        `f$7` = flags
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // Any id other than 0 takes the ChargingScreenKt branch; the casts rely on the id and
        // fields having been set by the same constructor.
        return when (`$r8$classId`) {
            0 -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                VehicleScreenKt.`$r8$lambda$3Ddao_Qcr4HcqqqC4iMoVNTdPXM`(
                    `f$0` as VehicleBoard, `f$1`, `f$2` as Long?, `f$3` as TopDownShape, `f$4`,
                    `f$5` as Function2<*, *, *>, `f$6`, `f$7`, composer, changed
                )
            }
            else -> {
                val composer = composerArg as Composer
                val changed = changedArg as Int
                ChargingScreenKt.`$r8$lambda$_EGqZhZzfGKikrrqf7Z38ngEDFE`(
                    `f$0` as TariffUi, `f$2` as TripsUi, `f$3` as VehicleReadout, `f$1`, `f$4`,
                    `f$5` as Function0<*>, `f$6`, `f$7`, composer, changed
                )
            }
        }
    }
}
