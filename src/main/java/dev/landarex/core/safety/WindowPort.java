package dev.landarex.core.safety;

import kotlin.coroutines.Continuation;

/**
 * The window surfaces as the core sees them: the reads, the write, the speed and the delay.
 */
public interface WindowPort {
    /**
     * All methods use suspend-style signatures. Each result comes back either directly or through
     * continuation.
     */
    Object read(String key, Continuation continuation);

    Object write(String command, int action, int positionParam, Continuation continuation);

    // By default a refusal is handed back unchanged.
    default Object refused(WriteReport.Refused refused, Continuation continuation) {
        // An implementation may override this to turn a refusal into another result. The default
        // passes it through as is.
        return refused;
    }

    Object speed(Continuation continuation);

    Object pause(long millis, Continuation continuation);
}
