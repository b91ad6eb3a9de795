/*
 * Audio input contract: open() reports success as a boolean, read() fills a short buffer and
 * returns an int, and close() ends capture.
 */
package dev.landarex.voice;

public interface AudioCapture {
    void close();

    boolean open();

    int read(short[] buffer);
}
