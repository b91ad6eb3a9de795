/*
 * Turns a clip string into Pcm audio through its single decode method.
 */
package dev.landarex.voice;

import dev.landarex.core.ai.Pcm;

public interface ClipDecoder {
    Pcm decode(String clip);
}
