package dev.landarex.voice;

/**
 * Turns a clip string into Pcm samples for playback.
 */
public interface ClipDecoder {
    Pcm decode(String clip);
}
