/*
 * Pairs captured audio samples with their transcript. The array is stored and returned as the same
 * reference, so changes made through one holder are seen through the other.
 */
package dev.landarex.voice;

public final class ProfileHeard {
    public static final int $stable = 8;
    private final short[] samples;
    private final String transcript;

    public ProfileHeard(short[] samples, String transcript) {
        this.samples = samples;
        this.transcript = transcript;
    }

    public final short[] getSamples() {
        return this.samples;
    }

    public final String getTranscript() {
        return this.transcript;
    }
}
