/*
 * Endpoint settings for the assistant server: a base URL obtained from ServerUrls.of with the key
 * "assistant" and a default address, four API paths, and audio limits for uploads.
 */
package dev.landarex.core.ai;

public final class PremiumServer {
    public static final String BASE_URL = dev.landarex.core.net.ServerUrls.of("assistant", "https://assistant.example");
    public static final String COMPRESS_PATH = "/api/v1/assistant/compress";
    public static final String HEAR_CONTENT_TYPE = "audio/L16; rate=16000";
    public static final String HEAR_PATH = "/api/v1/assistant/hear";
    public static final PremiumServer INSTANCE = new PremiumServer();
    /**
     * At 2 bytes per sample, 16000 samples a second and one channel, 480000 bytes hold 15 seconds
     * of audio.
     */
    public static final int MAX_AUDIO_BYTES = 480000;
    public static final String SPEAK_PATH = "/api/v1/assistant/speak";
    public static final String TURN_PATH = "/api/v1/assistant/turn";

    private PremiumServer() {
    }
}
