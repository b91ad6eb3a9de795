package dev.landarex.core.safety;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The window surfaces as the core sees them: the reads, the write, the speed and the delay.
 */
public interface WindowPort {
    /**
     * All methods use suspend-style signatures. Each result comes back either directly or through
     * continuation.
     */
    Object read(String key, Continuation<? super Double> continuation);

    Object write(String command, int action, int positionParam, Continuation<? super WriteReport> continuation);

    // By default a refusal is handed back unchanged.
    default Object refused(WriteReport.Refused refused, Continuation<? super WriteReport> continuation) {
        // An implementation may override this to turn a refusal into another result. The default
        // passes it through as is.
        return refused;
    }

    Object speed(Continuation<? super Double> continuation);

    Object pause(long millis, Continuation<? super Unit> continuation);
}
