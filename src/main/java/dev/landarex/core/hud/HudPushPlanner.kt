package dev.landarex.core.hud

/**
 * Decides per tick whether to push guidance, push a clear, or stay idle, based on the channel
 * state, the delivered glass state and the live-map generation. Pure, so it runs on a plain JVM.
 */
class HudPushPlanner {
    /**
     * Starting at -1 makes the first plan with any other generation count as a flush.
     */
    private var lastGeneration = -1
    private var clearPending = false
    private var connected = false

    /** The glass's state as delivered through the channel. */
    var glass: GlassState = GlassState.UNKNOWN
        private set

    fun onChannelReady() { connected = true }

    fun onChannelLost() {
        connected = false
        // UNKNOWN is not CLEAR, so after a reconnect an idle tick sends a clear before going idle.
        glass = GlassState.UNKNOWN
        clearPending = false
    }

    /** A push whose [sent] is false leaves [glass] unchanged. */
    fun onSent(action: PushAction, sent: Boolean) {
        when (action) {
            PushAction.SendGuidance.INSTANCE -> if (sent) glass = GlassState.GUIDANCE
            // Only a delivered clear resets clearPending, so a failed clear is retried on later
            // ticks ahead of guidance.
            PushAction.SendClear.INSTANCE -> if (sent) { glass = GlassState.CLEAR; clearPending = false }
            PushAction.Idle.INSTANCE -> Unit
        }
    }

    /**
     * One tick of the projection loop. [hasGuidance] tells whether guidance is to be shown;
     * [generation] is the live-map generation.
     */
    fun plan(hasGuidance: Boolean, generation: Int): PushAction {
        if (!connected) return PushAction.Idle.INSTANCE
        val flushed = generation != lastGeneration
        lastGeneration = generation
        // A new generation requires clearing whatever the glass shows, unless it is already clear.
        if (flushed && glass != GlassState.CLEAR) clearPending = true
        if (clearPending) return PushAction.SendClear.INSTANCE
        if (hasGuidance) return PushAction.SendGuidance.INSTANCE
        // With no guidance, a clear is sent every tick until one is delivered.
        return if (glass == GlassState.CLEAR) PushAction.Idle.INSTANCE else PushAction.SendClear.INSTANCE
    }
}
