/*
 * Wraps two lists and an Int as a two-argument Compose function that calls one of two
 * VehicleScreenKt functions.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.Composer

class `VehicleScreenKt$$ExternalSyntheticLambda15` : Function2<Any?, Any?, Any?> {
    @JvmField val `$r8$classId`: Int
    @JvmField val `f$0`: List<*>
    @JvmField val `f$1`: List<*>
    @JvmField val `f$2`: Int

    /**
     * The Int comes second here but is stored as f$2, and secondList becomes f$1, matching the
     * targets' argument order.
     */
    constructor(firstList: List<*>, value: Int, secondList: List<*>, classId: Int) {
        `$r8$classId` = classId
        `f$0` = firstList
        `f$1` = secondList
        `f$2` = value
    }

    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        val classId = `$r8$classId`
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // Only id 0 picks the first target; any other id picks the second.
        return when (classId) {
            0 -> VehicleScreenKt.`$r8$lambda$FkmCRoUcQWX1TxjczAg46XTAZbA`(`f$0`, `f$1`, `f$2`, composer, changed)
            else -> VehicleScreenKt.`$r8$lambda$yXms_5a8pqWxKx6jNxyBeQkuqXE`(`f$0`, `f$1`, `f$2`, composer, changed)
        }
    }
}
