/*
 * Provides the content body for a composable lambda that takes a Boolean and draws nothing. The
 * shared singleton in ComposableSingletons$TripsScreenKt wraps it, and Compose calls it through
 * the boxed Function3 entry.
 */
package dev.landarex.ui.screens.trips;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

final class ComposableSingletons$TripsScreenKt$1 implements Function3<Boolean, Composer, Integer, Unit> {
    public static final ComposableSingletons$TripsScreenKt$1 INSTANCE = new ComposableSingletons$TripsScreenKt$1();

    @Override
    public Unit invoke(Boolean bool, Composer composer, Integer num) {
        // Unboxes both arguments, so a null Boolean or Integer throws NullPointerException here.
        invoke(bool.booleanValue(), composer, num.intValue());
        return Unit.INSTANCE;
    }

    // Emits no content; only skips the group when nothing changed.
    public final void invoke(boolean isExpanded, Composer composer, int changed) {
        // Skipping is tried only when changed masked with 17 equals exactly 16. For example, 16
        // may skip, but 17 or 0 never do.
        if ((changed & 17) == 16) {
            ComposerImpl composerImpl = (ComposerImpl) composer;
            if (composerImpl.getSkipping()) {
                composerImpl.skipToGroupEnd();
            }
        }
    }
}
