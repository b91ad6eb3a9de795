/*
 * Compose runs this Function2 as a shared restart block for several composables, choosing one by
 * classId. Each instance keeps the target object and the changed flags captured when its group
 * ended. invoke casts the composer and the int argument and passes all of them to the matching
 * static restart function.
 */
package dev.landarex.debug;

import androidx.compose.runtime.Composer;

import dev.landarex.core.derived.TempConsumptionSummary;
import dev.landarex.ui.VoiceSessionPanelKt;
import dev.landarex.ui.components.SettingPartsKt;
import dev.landarex.ui.screens.trips.TripTemperatureScreenKt;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class ComposeBlockDispatcher implements Function2 {
    public final int classId;
    public final Object target;
    public final int changed;

    public ComposeBlockDispatcher(int changed, int classId, Object target) {
        this.classId = classId;
        this.target = target;
        this.changed = changed;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int id = this.classId;
        Composer composer = (Composer) obj;
        int intValue = (Integer) obj2;
        // Ids 0 to 2 each select a fixed target type. Any other id falls to the trip temperature
        // case, so the target must then be a TempConsumptionSummary or the cast throws.
        switch (id) {
            case 0:
                return CarStatusDebug.restartCard((CarStatusDebug) this.target, this.changed, composer, intValue);
            case 1:
                return VoiceSessionPanelKt.$r8$lambda$xJKFnZdQYUvZAP_vSaetTpLPz4c((Function0) this.target, this.changed, composer, intValue);
            case 2:
                return SettingPartsKt.$r8$lambda$ftWe0J_UpC6DhznNtmHyMCmO6Lk((String) this.target, this.changed, composer, intValue);
            default:
                return TripTemperatureScreenKt.$r8$lambda$JqSl3P9c806J9eVtrci_xlcNTtg((TempConsumptionSummary) this.target, this.changed, composer, intValue);
        }
    }
}
