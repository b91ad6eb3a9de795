package dev.landarex.core.gmscore;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** The four ways the exemption acts on the outside world. */
public interface ExemptionPorts {
    boolean installed(@NotNull String pkg);

    boolean exempt(@NotNull String pkg);

    /** Sends the command. */
    @Nullable
    Object send_cTPwqao(@NotNull String text, @NotNull Continuation<?> $completion);

    /**
     * Suspends and completes through $completion; its only result is Unit.
     */
    @Nullable
    Object channelReady(@NotNull Continuation<? super Unit> $completion);
}
