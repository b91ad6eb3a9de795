package dev.landarex.core.ai

/**
 * Every call suspends. hear takes raw audio bytes and speak returns audio bytes, each as the body
 * of the [PremiumHttp] answer.
 */
interface PremiumTransport {
    suspend fun compress(text: String): PremiumHttp

    suspend fun hear(audio: ByteArray): PremiumHttp

    suspend fun speak(text: String): PremiumHttp

    suspend fun turn(text: String): PremiumHttp
}
