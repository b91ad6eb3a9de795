/*
 * Decides inside a composable whether ambient motion may run by combining the CarMotion setting
 * with the host lifecycle state. rememberAmbient takes the lifecycle's current-state flow and
 * collects it into a remembered MutableState through a LaunchedEffect. On each recomposition it
 * compares that state against RESUMED. The remembered slots are read in a fixed order (collector,
 * then state, then producer), so these calls must keep that order from one composition to the
 * next.
 */
package dev.landarex.ui.components;

import androidx.compose.runtime.AnchoredGroupPath;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.NeverEqualPolicy;
import androidx.compose.runtime.SnapshotStateKt__ProduceStateKt$produceState$3$1;
import androidx.compose.runtime.SnapshotStateKt__SnapshotFlowKt$collectAsState$1$1;
import androidx.compose.runtime.State;
import androidx.lifecycle.Lifecycle$State;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.compose.LocalLifecycleOwnerKt;

import dev.landarex.ui.theme.CarMotion;
import dev.landarex.ui.theme.ThemeKt;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.ReadonlyStateFlow;
import kotlinx.coroutines.flow.StateFlowImpl;

public final class AmbientKt {
    /**
     * True while ambient motion may animate: motion is enabled in [LocalCarMotion] AND the host
     * [LifecycleOwner] is at least RESUMED.
     */
    public static final boolean rememberAmbient(Composer composer, int changed) {
        ComposerImpl composerImpl = (ComposerImpl) composer;
        composerImpl.startReplaceGroup(29080981);
        CarMotion motion = (CarMotion) composerImpl.consume(ThemeKt.getLocalCarMotion());
        // Reads the state flow held by the host's LifecycleRegistry, so this cast only succeeds
        // when the host lifecycle is a LifecycleRegistry.
        StateFlowImpl lifecycleFlow = ((LifecycleRegistry) ((LifecycleOwner) composerImpl.consume(LocalLifecycleOwnerKt.LocalLifecycleOwner))
                .getLifecycle())._currentStateFlow;
        ReadonlyStateFlow stateFlow = new ReadonlyStateFlow(lifecycleFlow);
        EmptyCoroutineContext context = EmptyCoroutineContext.INSTANCE;
        // The flow's current value seeds the state only on first composition, so the first frame
        // has a real state before collection starts.
        Object initialState = stateFlow.getValue();
        // Collects the lifecycle state flow into a remembered state, as collectAsState() does.
        boolean collectorChanged = composerImpl.changedInstance(context) | composerImpl.changedInstance(stateFlow);
        Object collector = composerImpl.rememberedValue();
        NeverEqualPolicy empty = Composer$Companion.Empty;
        if (collectorChanged || collector == empty) {
            collector = new SnapshotStateKt__SnapshotFlowKt$collectAsState$1$1(context, stateFlow, null);
            composerImpl.updateRememberedValue(collector);
        }
        Function2 collect = (Function2) collector;
        Object rememberedState = composerImpl.rememberedValue();
        if (rememberedState == empty) {
            // NeverEqualPolicy treats every write as a change, even when the same lifecycle state
            // is written twice.
            rememberedState = AnchoredGroupPath.mutableStateOf(initialState, NeverEqualPolicy.INSTANCE$3);
            composerImpl.updateRememberedValue(rememberedState);
        }
        MutableState currentState = (MutableState) rememberedState;
        boolean producerChanged = composerImpl.changedInstance(collect);
        Object producer = composerImpl.rememberedValue();
        if (producerChanged || producer == empty) {
            producer = new SnapshotStateKt__ProduceStateKt$produceState$3$1(collect, currentState, null);
            composerImpl.updateRememberedValue(producer);
        }
        // Keyed on the flow and the context, so the collecting coroutine restarts only when either
        // instance changes.
        AnchoredGroupPath.LaunchedEffect(stateFlow, context, (Function2) producer, composerImpl);
        // Example: with motion enabled and the state at STARTED, the result is false because
        // STARTED ranks below RESUMED; at RESUMED it is true.
        boolean motionEnabled = motion.getEnabled() && rememberAmbient$lambda$0(currentState).compareTo(Lifecycle$State.RESUMED) >= 0;
        // Closes the replace group opened at the top; the start and end must stay paired.
        composerImpl.end(false);
        return motionEnabled;
    }

    private static final Lifecycle$State rememberAmbient$lambda$0(State currentState) {
        return (Lifecycle$State) currentState.getValue();
    }
}
