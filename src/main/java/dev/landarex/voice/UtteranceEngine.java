/*
 * Speaks text under an utterance id, returning a boolean; stop() interrupts speech.
 */
package dev.landarex.voice;

public interface UtteranceEngine {
    boolean speak(String text, String utteranceId);

    void stop();
}
