package dev.landarex.cluster;

import android.view.Surface;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function0;

/**
 * close is a Kotlin suspend function; its Object result may be the COROUTINE_SUSPENDED marker.
 */
public interface PanelWindow {
    public void setOnSurfaceLost(Function0<Unit> impl);
    public Function0<Unit> getOnSurfaceLost();

    /** The frame's backing surface. */
    public Surface getSurface();

    /** Suspending close of the panel window. */
    public Object close(Continuation<? super Unit> impl);
}
