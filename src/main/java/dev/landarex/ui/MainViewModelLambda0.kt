/*
 * Routes one argument to a fixed single-argument function chosen by classId, casting the argument
 * to the type that function takes, so a wrong type throws ClassCastException. Ids 12 and 13 return
 * a null test or the argument itself, and any other id falls to the dispatcher case.
 */
package dev.landarex.ui

import androidx.activity.result.`ActivityResultRegistry$generateRandomNumber$1`
import androidx.compose.runtime.DisposableEffectScope
import dev.landarex.core.derived.RangeEstimate
import dev.landarex.helper.IVehicleHelper
import dev.landarex.helper.PlatformReflection
import dev.landarex.language.HeadUnitLanguagePort
import dev.landarex.licence.VinFinder
import dev.landarex.trips.BackupManifest
import dev.landarex.widget.WidgetWindow
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher

/** Merged single-argument lambdas; [classId] picks which one runs. */
class MainViewModelLambda0(val classId: Int) : Function1<Any?, Any?> {
  /**
   * The result is whatever the chosen function returns, typed Any?, so callers cast it back.
   */
  override fun invoke(p1: Any?): Any? = when (classId) {
    0 -> MainViewModel.`unlock$lambda$76$lambda$75`(p1 as Boolean)
    1 -> PlatformReflection.`unlockUids$lambda$0`(p1 as Throwable)
    2 -> HeadUnitLanguagePort.`readHeadUnitRegion$lambda$4`(p1 as IVehicleHelper)
    3 -> HeadUnitLanguagePort.`readHeadUnitLanguage$lambda$0`(p1 as IVehicleHelper)
    4 -> VinFinder.`readVin$lambda$0`(p1 as IVehicleHelper)
    5 -> VinFinder.`readDeviceVin$lambda$0`(p1 as IVehicleHelper)
    6 -> BackupManifest.`apply$lambda$6`(p1 as String)
    7 -> `InAppVoicePanel$lambda$0`(p1 as DisposableEffectScope)
    8 -> MainViewModel.`rangeWith$lambda$13`(p1 as Double)
    9 -> MainViewModel.`rangeWith$lambda$14`(p1 as RangeEstimate)
    10 -> WidgetWindow.`onTripPoint$lambda$2`(p1 as List<*>)
    11 -> {
      // The argument is unused but must not be null.
      p1!!
      // Only the INSTANCE invoke result is returned; p1 plays no further part.
      `ActivityResultRegistry$generateRandomNumber$1`.INSTANCE.invoke()
    }
    // Returns a Boolean, true only for a null argument.
    12 -> p1 == null
    // Returns the argument unchanged. For other ids, null passes through, a non-Element throws,
    // and an Element that is not a CoroutineDispatcher yields null.
    13 -> p1
    else -> (p1 as CoroutineContext.Element?) as? CoroutineDispatcher
  }
}
