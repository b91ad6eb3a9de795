/*
 * Debug composable whose body emits nothing: Card opens a Compose restart group, skips to its end
 * when allowed, and closes it. If Compose hands back a recompose scope, that scope's block becomes
 * a ComposeBlockDispatcher with class id 0, which calls restartCard and so reruns Card.
 */
package dev.landarex.debug;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.RecomposeScopeImpl;

import kotlin.Unit;

/**
 * Debug card that only opens and closes its restart group; it emits no content.
 */
public final class CarStatusDebug {
    public static final int $stable = 0;
    public static final CarStatusDebug INSTANCE = new CarStatusDebug();

    public static Unit restartCard(CarStatusDebug debug, int changed, Composer composer, int ignored) {
        return Card$lambda$0(debug, changed, composer, ignored);
    }

    private CarStatusDebug() {}

    private static final Unit Card$lambda$0(CarStatusDebug debug, int changed, Composer composer, int ignored) {
        // ORing in 1 before the flags are updated means a rerun through this path never takes the
        // skip branch in Card.
        debug.Card(composer, AnchoredGroupPath.updateChangedFlags(changed | 1));
        return Unit.INSTANCE;
    }

    public final void Card(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startRestartGroup(-979695667);
        // The group is skipped only when bit 1 of changed is clear and the composer reports it is
        // skipping.
        if ((changed & 1) == 0 && composerImpl.getSkipping()) {
            composerImpl.skipToGroupEnd();
        }
        RecomposeScopeImpl scope = composerImpl.endRestartGroup();
        if (scope != null) {
            scope.block = new ComposeBlockDispatcher(changed, 0, this);
        }
    }
}
