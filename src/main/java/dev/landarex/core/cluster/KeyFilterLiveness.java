/*
 * Tracks whether a key filter service is connected. A nullable connect timestamp is the single
 * source of truth, and a read-only boolean StateFlow mirrors it for observers. onConnected and
 * onDisconnected are the only writers, and every query reads the timestamp. describe and
 * diagnosticLine combine that state with the caller's own flag for whether the service is listed
 * as enabled.
 */
package dev.landarex.core.cluster;

import kotlinx.coroutines.flow.StateFlowKt;
import dev.landarex.core.text.Say;
import dev.landarex.core.text.SayKt;
import dev.landarex.core.text.Wording;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

public final class KeyFilterLiveness {
    /**
     * Null exactly while disconnected; volatile so that callers on other threads see the latest
     * callback.
     */
    private volatile Long connectedAtMillis;
    private volatile Long lastDisconnectAtMillis;
    private final MutableStateFlow connectedFlow = StateFlowKt.MutableStateFlow(false);
    private final StateFlow connected = FlowKt.asStateFlow(this.connectedFlow);

    public final StateFlow getConnected() {
        return this.connected;
    }

    public final Long getLastDisconnectAtMillis() {
        return this.lastDisconnectAtMillis;
    }

    public final boolean isConnected() {
        return this.connectedAtMillis != null;
    }

    /**
     * The timestamp is written before the flow emits true, so an observer reacting to the flow
     * already finds isConnected true.
     */
    public final void onConnected(long atMillis) {
        this.connectedAtMillis = Long.valueOf(atMillis);
        this.connectedFlow.setValue(true);
    }

    /**
     * Only this method writes the disconnect time, so it stays in place after a later onConnected.
     */
    public final void onDisconnected(long atMillis) {
        this.connectedAtMillis = null;
        this.lastDisconnectAtMillis = Long.valueOf(atMillis);
        this.connectedFlow.setValue(false);
    }

    /**
     * False while disconnected; e.g. a connection made at 5000 gives true for 4000 or 5000 and
     * false for 6000.
     */
    public final boolean connectedSince(long sinceMillis) {
        Long l = this.connectedAtMillis;
        return l != null && l.longValue() >= sinceMillis;
    }

    public final boolean isInBindingLimbo(boolean listedEnabled) {
        return listedEnabled && !isConnected();
    }

    public final Say describe(boolean listedEnabled) {
        return isConnected() ? SayKt.say(Wording.KEY_SERVICE_CONNECTED) : isInBindingLimbo(listedEnabled) ? SayKt.say(Wording.KEY_SERVICE_LIMBO) : SayKt.say(Wording.KEY_SERVICE_NOT_ENABLED);
    }

    public final String diagnosticLine(boolean listedEnabled) {
        return isConnected() ? "connected (the service's own callback, spec 02 R32)" : isInBindingLimbo(listedEnabled) ? "listed as enabled but never bound: the binding limbo of spec 02 s9.2" : listedEnabled ? "listed as enabled, not connected" : "not enabled";
    }
}
