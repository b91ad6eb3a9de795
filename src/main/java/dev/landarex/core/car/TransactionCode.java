package dev.landarex.core.car;

import kotlin.collections.SetsKt;
import java.util.Set;

import kotlin.collections.ArraysKt;

/**
 * Binder transaction codes of the vehicle service: which are reads, which
 * are writes, and which are never sent.
 */
public final class TransactionCode {
    private TransactionCode() {}

    public static final TransactionCode INSTANCE = new TransactionCode();

    /** Int read. */
    public static final int READ_INT = 5;
    /** Int write. */
    public static final int WRITE_INT = 6;
    /** Float read. */
    public static final int READ_FLOAT = 7;

    /** Codes that are never sent. */
    private static final Set<Integer> NEVER_SEND = ArraysKt.toSet(new Integer[]{8, 9});
    private static final Set<Integer> READ_CODES  = ArraysKt.toSet(new Integer[]{READ_INT, READ_FLOAT});
    /**
     * WRITE_INT is in neither READ_CODES nor NEVER_SEND, so isRead(6) is false.
     */
    private static final Set<Integer> WRITE_CODES = SetsKt.setOf(WRITE_INT);

    public final Set<Integer> getNEVER_SEND() {
        return NEVER_SEND;
    }

    public final Set<Integer> getREAD_CODES() {
        return READ_CODES;
    }

    public final Set<Integer> getWRITE_CODES() {
        return WRITE_CODES;
    }

    /** True only for a read code that is not in the never-send set. */
    public static boolean isRead(int code) {
        // NEVER_SEND wins over READ_CODES, so a code placed in both sets is never treated as a
        // read.
        return READ_CODES.contains(code) && !NEVER_SEND.contains(code);
    }
}
