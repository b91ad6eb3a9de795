/*
 * Recognizer contract: feed it sample buffers, read partial, final or segment text, then close it.
 */
package dev.landarex.voice;

public interface VoiceRecognizer {
   boolean accept(short[] samples, int length);

   String partialText();

   String finalText();

   String segmentText();

   void close();
}
