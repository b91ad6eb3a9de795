/*
 * Declares the checks consulted before a resume, as boolean queries plus one suspending helper
 * query.
 */
package dev.landarex.core.cluster;

import kotlin.coroutines.Continuation;

public interface ResumeConditions {
    boolean featureOn();

    boolean setupSettled();

    boolean switchOn();

    boolean licensed();

    boolean wanted();

    boolean gateOpen();

    boolean recoveryFinished();

    boolean projectionUpOrStarting();

    Object helperAnswers(Continuation<? super Boolean> continuation);

    /**
     * Implementations that do not override this report the car as never off.
     */
    default boolean carOff() {
        return false;
    }
}
