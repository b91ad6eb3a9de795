/*
 * Wraps one Placeable as a placement block: the layout calls invoke with its PlacementScope, and
 * classId decides the action. Case 0 places the Placeable itself, and any other value hands the
 * Placeable and scope to one of two HomeScreenKt functions.
 */
package dev.landarex.ui.screens;

import androidx.compose.ui.layout.Placeable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class BesideOrUnder$$ExternalSyntheticLambda2 implements Function1 {
    public final int classId;
    public final Placeable placeable;

    public BesideOrUnder$$ExternalSyntheticLambda2(Placeable placeable, int classId) {
        this.classId = classId;
        this.placeable = placeable;
    }

    @Override
    public final Object invoke(Object obj) {
        Placeable.PlacementScope layout = (Placeable.PlacementScope) obj;
        switch (this.classId) {
            case 0:
                // Uses place rather than placeRelative, so the top-left origin is not mirrored in
                // right-to-left layouts; zIndex stays 0.
                layout.place(this.placeable, 0, 0, 0f);
                return Unit.INSTANCE;
            case 1:
                return HomeScreenKt.$r8$lambda$8xmR_JrZ37_2qpmBRRkmVHa_VLU(this.placeable, layout);
            default:
                return HomeScreenKt.$r8$lambda$lkDsZB0L6MC475BwtD1uSeynsV4(this.placeable, layout);
        }
    }
}
