/*
 * Packs two captured objects and a selector into one Function1. invoke takes the single argument
 * the caller supplies, casts the captured pair and that argument to the types of the branch chosen
 * by classId, and passes them on. Case 0 does its own placement. Every other case forwards to a
 * screen-level function and returns whatever that function returns. The argument may be a
 * DrawScope, DisposableEffectScope, Boolean, Uri, Rect or domain value. The instance keeps no
 * mutable state, so it can be invoked repeatedly.
 */
package dev.landarex.ui.screens;

import android.net.Uri;

import androidx.compose.runtime.DisposableEffectScope;
import androidx.compose.runtime.MutableState;
import androidx.compose.ui.geometry.Rect;
import androidx.compose.ui.graphics.drawscope.DrawScope;
import androidx.compose.ui.layout.Placeable;
import androidx.lifecycle.Lifecycle;

import dev.landarex.core.charging.ChargingSession;
import dev.landarex.core.cluster.DashboardFit;
import dev.landarex.core.cluster.DashboardScales;
import dev.landarex.core.cluster.DashboardSurface;
import dev.landarex.core.present.VehicleCard;
import dev.landarex.ui.DriverMemoryViewModel;
import dev.landarex.ui.FeaturesViewModel;
import dev.landarex.ui.MainViewModel;
import dev.landarex.ui.Navigator;
import dev.landarex.ui.TripsViewModel;
import dev.landarex.ui.VoiceViewModel;
import dev.landarex.ui.theme.CarColors;
import dev.landarex.voice.VoiceCommandToggle;

import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class BesideOrUnder$$ExternalSyntheticLambda4 implements Function1 {
    /**
     * Selects the branch in invoke; 0 through 12 have their own cases, and every other value, not
     * only 13, falls to the default.
     */
    public final int classId;
    /**
     * Captured values whose real types depend on classId; a mismatch shows up only at invoke time,
     * as a ClassCastException from the casts.
     */
    public final Object first;
    public final Object second;

    /**
     * Parameters come in the order first, classId, second, unlike the field order, so callers must
     * pass the selector in the middle.
     */
    public BesideOrUnder$$ExternalSyntheticLambda4(Object first, int classId, Object second) {
        this.classId = classId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.classId) {
            case 0: {
                Placeable placeable = (Placeable) this.first;
                Placeable placeable2 = (Placeable) this.second;
                Placeable.PlacementScope layout = (Placeable.PlacementScope) obj;
                // Stacks the pair: the first Placeable goes at the top-left and the second
                // directly under it at y equal to the first's height, so a 40-pixel-tall first
                // puts the second at y 40.
                layout.placeRelative(placeable, 0, 0, 0f);
                layout.placeRelative(placeable2, 0, placeable.getHeight(), 0f);
                // Returns Unit.INSTANCE because Function1 needs an object result; placing the two
                // items is the only effect.
                return Unit.INSTANCE;
            }
            case 1: {
                List list = (List) this.first;
                Hsv hsv = (Hsv) this.second;
                DrawScope drawScope = (DrawScope) obj;
                return ColourEditorScreenKt.$r8$lambda$PzfieJcFIkE1mvq9U1ujX56Zcmk(list, hsv, drawScope);
            }
            case 2: {
                Function2 function2 = (Function2) this.first;
                VehicleCard vehicleCard = (VehicleCard) this.second;
                Rect rect = (Rect) obj;
                return VehicleScreenKt$SystemGrid$1.$r8$lambda$71rQab54rFgTfbEzYTlVxdMbC60(function2, vehicleCard, rect);
            }
            case 3: {
                CoroutineScope coroutineScope = (CoroutineScope) this.first;
                Map map = (Map) this.second;
                VehicleCard vehicleCard2 = (VehicleCard) obj;
                return VehicleScreenKt$VehicleBody$1.$r8$lambda$3AqJMJDG23oPQpiBTY_wJWmtzAY(coroutineScope, map, vehicleCard2);
            }
            case 4: {
                TripsViewModel tripsViewModel = (TripsViewModel) this.first;
                Navigator navigator = (Navigator) this.second;
                // Here the call argument is passed between the two captured values, unlike the
                // argument order in most other cases.
                return ChargingScreenKt.$r8$lambda$Ja2zSoWzQzKEbXw6KK4mdoNn_so(tripsViewModel, (ChargingSession) obj, navigator);
            }
            case 5: {
                FeaturesViewModel featuresViewModel = (FeaturesViewModel) this.first;
                DashboardScales dashboardScales = (DashboardScales) this.second;
                // Unboxes the argument, so a null Boolean throws NullPointerException before the
                // forwarded call runs.
                return ClusterDashboardRowsKt.$r8$lambda$Ej6le4_5RDI_Lv7Za3dNGfY52Kw(featuresViewModel, dashboardScales, ((Boolean) obj).booleanValue());
            }
            case 6: {
                CarColors carColors = (CarColors) this.first;
                DashboardFit dashboardFit = (DashboardFit) this.second;
                // Cases 1 and 6 both receive a DrawScope but forward to different functions, so
                // the selector, not the argument type, decides the target.
                DrawScope drawScope = (DrawScope) obj;
                return DashboardFitScreenKt.$r8$lambda$BzU_zsEvME9uiMMzuXtDpxFfP94(carColors, dashboardFit, drawScope);
            }
            case 7: {
                FeaturesViewModel featuresViewModel2 = (FeaturesViewModel) this.first;
                DashboardSurface dashboardSurface = (DashboardSurface) this.second;
                // Cases 7, 9 and 10 take a DisposableEffectScope and return the forwarded
                // function's result unchanged to the caller.
                DisposableEffectScope disposableEffect = (DisposableEffectScope) obj;
                return DashboardFitScreenKt.$r8$lambda$yOksrlsZlTFW4YbRdtgOybnxMgQ(featuresViewModel2, dashboardSurface, disposableEffect);
            }
            case 8: {
                // The argument is unboxed before the captured values are cast, so a non-Boolean
                // argument fails first.
                boolean booleanValue = ((Boolean) obj).booleanValue();
                VoiceViewModel voiceViewModel = (VoiceViewModel) this.first;
                VoiceCommandToggle voiceCommandToggle = (VoiceCommandToggle) this.second;
                return DisplayScreenKt.$r8$lambda$QdVYOuCH9g2DRJSeJB_YaSUpc0g(voiceViewModel, voiceCommandToggle, booleanValue);
            }
            case 9: {
                Lifecycle lifecycle = (Lifecycle) this.first;
                DriverMemoryViewModel driverMemoryViewModel = (DriverMemoryViewModel) this.second;
                DisposableEffectScope disposableEffect = (DisposableEffectScope) obj;
                return DriverMemoryScreensKt.$r8$lambda$eg1tnCp6PEIw7wek5A9499ARPPQ(lifecycle, driverMemoryViewModel, disposableEffect);
            }
            case 10: {
                MutableState mutableState = (MutableState) this.first;
                MutableState mutableState2 = (MutableState) this.second;
                DisposableEffectScope disposableEffect = (DisposableEffectScope) obj;
                return LearnButtonDialogKt.$r8$lambda$547JK79EDXDhJRKRlPfKf79QOCw(mutableState, mutableState2, disposableEffect);
            }
            case 11: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                TripsViewModel tripsViewModel2 = (TripsViewModel) this.first;
                MutableState mutableState3 = (MutableState) this.second;
                return OnboardingScreenKt.$r8$lambda$WZrfRbEmiMojrTiT1eDcz7sL8yU(tripsViewModel2, mutableState3, booleanValue);
            }
            case 12: {
                MainViewModel mainViewModel = (MainViewModel) this.first;
                MutableState mutableState4 = (MutableState) this.second;
                Uri uri = (Uri) obj;
                return SettingsScreenKt.$r8$lambda$pZXcinLY4J6GvxhJZ4B3IL5UR0M(mainViewModel, mutableState4, uri);
            }
            // Any classId not matched above lands here, so first must be a Navigator and second a
            // MutableState, or the casts throw.
            default: {
                Navigator navigator2 = (Navigator) this.first;
                MutableState mutableState5 = (MutableState) this.second;
                SettingsCategory category = (SettingsCategory) obj;
                return SettingsScreenKt.$r8$lambda$ZOAgcfRwUGXLJPpxzyLMuDiDnJg(navigator2, mutableState5, category);
            }
        }
    }
}
