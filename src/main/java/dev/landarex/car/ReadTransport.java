package dev.landarex.car;

import dev.landarex.core.param.Address;

import java.util.List;

import kotlin.coroutines.Continuation;

/**
 * A source of batched property reads.
 */
public interface ReadTransport {
    /** Short label for diagnostics and logs. */
    String getName();

    /** True when this transport can currently satisfy reads. */
    Object isAvailable(Continuation<? super Boolean> $completion);

    /** Reads all [addrs] in one batch. */
    Object readBatch(List<Address> addrs, Continuation $completion);
}
