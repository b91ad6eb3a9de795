package dev.landarex.trips;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reading stops only when the array is full or the stream ends, so a zero-length array returns at
 * once without touching the stream.
 */
public final class BackupKt {
    /** Fills the whole array, since [InputStream.read] may return short; fails if the stream ends first. */
    static void readFully(InputStream stream, byte[] into) throws IOException {
        int filled = 0;
        while (filled < into.length) {
            // Each call asks only for the bytes still missing, so a short read resumes at the
            // correct offset.
            final int read = stream.read(into, filled, into.length - filled);
            if (read < 0) throw new IOException("archive ended before its header was complete");
            filled += read;
        }
    }
}
