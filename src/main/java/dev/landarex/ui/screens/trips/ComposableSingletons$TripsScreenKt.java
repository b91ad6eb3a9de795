/*
 * Holds one composable lambda for the trips screen, built once when the class loads. Every caller
 * of the getter receives that same wrapper instance around the empty-content singleton.
 */
package dev.landarex.ui.screens.trips;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class ComposableSingletons$TripsScreenKt {
    public static final ComposableSingletons$TripsScreenKt INSTANCE = new ComposableSingletons$TripsScreenKt();
    /**
     * The wrapper is static and built once, so its identity stays stable across recompositions.
     */
    private static Function3<Boolean, Composer, Integer, Unit> lambda_1 = new ComposableLambdaImpl(-1592120357, ComposableSingletons$TripsScreenKt$1.INSTANCE, false);

    public final Function3<Boolean, Composer, Integer, Unit> getLambda_1$app_release() {
        return lambda_1;
    }
}
