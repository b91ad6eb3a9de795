/*
 * Wraps one MutableState as a single-argument callback used for thirty different handlers.
 * `$r8$classId` picks the branch, the incoming value is cast to the type that branch expects, and
 * the state and that value go to the chosen function, whose result is returned unchanged.
 */
package dev.landarex.ui.screens

import androidx.compose.runtime.MutableState
import dev.landarex.core.charging.ChargingSession
import dev.landarex.core.tariff.TripPricingRule

class ChargingScreenKtExternalSyntheticLambda22(
    @JvmField val `f$0`: MutableState<*>,
    classId: Int
) : Function1<Any?, Any?> {
    /**
     * Set once at construction. Ids 0 to 28 each have their own branch, and every other value, 29
     * or out of range, takes the final one.
     */
    @JvmField
    val `$r8$classId`: Int = classId

    override fun invoke(obj: Any?): Any? {
        return when (this.`$r8$classId`) {
            // The cast type depends on the id, so a callback built for one id but invoked with a
            // different kind of value throws ClassCastException before reaching its handler. Most
            // branches take a String.
            0 -> ChargingScreenKt.`$r8$lambda$23v3T0cHWmXDzU16N91_oxbM2rw`(this.`f$0`, obj as TypeFilter)
            1 -> `CarSetupAndDataScreensKt$DataScreen$1$6`.`$r8$lambda$7mAm_DDUHi_sAvV9EIeMTM0XLzE`(this.`f$0`, obj as String)
            2 -> ChargingScreenKt.`$r8$lambda$3pxKKuRKqxCYvFr_37gEdQkbX7Q`(this.`f$0`, obj as CurveView)
            // Ids 0 and 2 call ChargingScreenKt directly, while 3 goes through a nested
            // `ChargingScreenKt$SessionsList$1$1$6` class.
            3 -> `ChargingScreenKt$SessionsList$1$1$6`.`$r8$lambda$Ygrb__w2M7cLrNL01U10s6M03Qg`(this.`f$0`, obj as ChargingSession)
            4 -> `ClusterDashboardRowsKt$ScaleDialog$2`.`$r8$lambda$mZfK10Qp3s5bHFWViJmFGQJqzfY`(this.`f$0`, obj as String)
            // Ids 5 to 8 share one target class and all expect an Int, differing only in which of
            // its four functions receives the value.
            5 -> `DashboardFitScreenKt$DashboardFitScreen$3$2`.`$r8$lambda$leKQZ0ubmRcitJS0Tvj8ilTuPaU`(this.`f$0`, obj as Int)
            6 -> `DashboardFitScreenKt$DashboardFitScreen$3$2`.`$r8$lambda$e7eClZ0SSVy82m63lVLL_EAl4bM`(this.`f$0`, obj as Int)
            7 -> `DashboardFitScreenKt$DashboardFitScreen$3$2`.`$r8$lambda$XBXPZETRQs7R1Artp9EsUldpH7M`(this.`f$0`, obj as Int)
            8 -> `DashboardFitScreenKt$DashboardFitScreen$3$2`.`$r8$lambda$kjeOXB3kfp4sZD7KB5nonx4TlY4`(this.`f$0`, obj as Int)
            9 -> `DetailScreensKt$MeterReading$1`.`$r8$lambda$f0bLHpxrThr4j1tSbfGOnjAm0rk`(this.`f$0`, obj as String)
            10 -> `DriverMemoryScreensKt$FieldDialog$2`.`$r8$lambda$C_UpGEBzirXgxDzUbgjakPO_vj0`(this.`f$0`, obj as String)
            11 -> `DriverMemoryScreensKt$ProfileSetupDialog$5`.`$r8$lambda$yiiy4RH3d7RN_V1iErUG__81Hoo`(this.`f$0`, obj as String)
            // Ids 12 to 16 are five String handlers in one nested class, as are 18 to 20 in theirs
            // and 21 to 25 plus 27 in `TariffScreenKt$NewPeriod$1`.
            12 -> `OnboardingScreenKt$OnboardingScreen$4$1$1$3$1$1`.`$r8$lambda$_tKmDfRTuK_OO0z_sCDXZpY364A`(this.`f$0`, obj as String)
            13 -> `OnboardingScreenKt$OnboardingScreen$4$1$1$3$1$1`.`$r8$lambda$_R_CMzCpSiQjvaWHJn5s7SCFVw0`(this.`f$0`, obj as String)
            14 -> `OnboardingScreenKt$OnboardingScreen$4$1$1$3$1$1`.`$r8$lambda$V_MrrgcXFjXA4AUGfuipK_l2NVc`(this.`f$0`, obj as String)
            15 -> `OnboardingScreenKt$OnboardingScreen$4$1$1$3$1$1`.`$r8$lambda$_KVn06_7EVi6a1Bqkkbr3gP2sKo`(this.`f$0`, obj as String)
            16 -> `OnboardingScreenKt$OnboardingScreen$4$1$1$3$1$1`.`$r8$lambda$Gh25uZ_297THIZz_Cg0gHINOyUE`(this.`f$0`, obj as String)
            17 -> `PackCapacityScreenKt$PackCapacityScreen$1$2`.`$r8$lambda$SpmnukyJZJy9UAGkhvH5d2XdhPw`(this.`f$0`, obj as String)
            18 -> `TariffScreenKt$CurrencyAndFlatRates$1`.`$r8$lambda$cy9JwZNL5HLlLQ2DLw2zoTXw5fE`(this.`f$0`, obj as String)
            19 -> `TariffScreenKt$CurrencyAndFlatRates$1`.`$r8$lambda$u4jVHkO4tCuzwelSB6sKDMnX4E0`(this.`f$0`, obj as String)
            20 -> `TariffScreenKt$CurrencyAndFlatRates$1`.`$r8$lambda$iy3OfRtwWgeRBAJcIEfPHDOcbbU`(this.`f$0`, obj as String)
            21 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$iFohnZVF5Eerou926g2kLC6u_7E`(this.`f$0`, obj as String)
            22 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$ibExluL2YqsuoVdxak27HaJhbMQ`(this.`f$0`, obj as String)
            23 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$3AWtctX_SPkgJweGJPB2E4AFj_M`(this.`f$0`, obj as String)
            24 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$iQ8HxJPKj0bdF0i8aRiEmA38UZU`(this.`f$0`, obj as String)
            25 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$bIG2cb_jIVDO2hnIjta2S0Dsdh4`(this.`f$0`, obj as String)
            // Id 26 is the only `TariffScreenKt$NewPeriod$1` branch that takes a TripPricingRule
            // instead of a String.
            26 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$zmUjopI_n9c8FqINj48JUjN95EM`(this.`f$0`, obj as TripPricingRule)
            27 -> `TariffScreenKt$NewPeriod$1`.`$r8$lambda$i0PdN_OR8SMc8SEogIhZqG6F5QI`(this.`f$0`, obj as String)
            // Id 28 and every id not matched above reach AssistantSettingsKt, each expecting a
            // String.
            28 -> AssistantSettingsKt.`$r8$lambda$domA608LiId1_BXPYQPchnRQ2ao`(this.`f$0`, obj as String)
            else -> AssistantSettingsKt.`$r8$lambda$aOoXrjfPUiHVA6bTbulNCbJAwhA`(this.`f$0`, obj as String)
        }
    }
}
