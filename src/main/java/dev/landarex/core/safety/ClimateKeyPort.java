package dev.landarex.core.safety;

import android.os.RemoteException;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * The climate key surface as the core sees it: the write, the read and the delay.
 */
public interface ClimateKeyPort {
    /** The write of {@code value} to {@code key}. */
    Object press(ClimateKey key, int value, Continuation<? super Unit> continuation) throws RemoteException;

    /** This key's current value. */
    Object state(ClimateKey key, Continuation<? super Integer> continuation);

    /** The settle delay. */
    Object pause(long millis, Continuation<? super Unit> continuation);
}
