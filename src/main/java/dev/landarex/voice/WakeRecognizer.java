/*
 * Recognizer contract that turns each sample buffer into a list of HeardWord and exposes its
 * WakeVocabulary.
 */
package dev.landarex.voice;

import dev.landarex.core.voice.HeardWord;
import dev.landarex.core.voice.WakeVocabulary;

import java.util.List;

public interface WakeRecognizer {
   List<HeardWord> accept(short[] samples, int length);

   void close();

   WakeVocabulary getVocabulary();
}
