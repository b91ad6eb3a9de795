package dev.landarex.core.voice

/**
 * A planned action waiting for the user's explicit yes.
 *
 * It carries the whole [CommandPlan.Executable] rather than a bare [VoiceIntent], so the
 * confirmation kind and the resolved slots are carried forward as planned.
 */
public data class PendingAction(val plan: CommandPlan.Executable) {
    /** The intent the plan resolves to. */
    public val intent: VoiceIntent get() = plan.intent

    /** Why this action is gated on a yes. */
    public val kind: ConfirmationKind get() = plan.confirm
}
