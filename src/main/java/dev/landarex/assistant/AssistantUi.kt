package dev.landarex.assistant

/**
 * What the assistant screen shows about the configured services.
 *
 * @param yandexClientId the OAuth client ID, empty if none is set.
 * @param yandexKeySet an API key is present. Says nothing about whether it works.
 * @param youtubeKeySet a YouTube Data key is present.
 * @param premium an assistant server is configured. Says nothing about whether it answers.
 */
data class AssistantUi(
  val yandexClientId: String = "",
  val yandexKeySet: Boolean = false,
  val youtubeKeySet: Boolean = false,
  val premium: Boolean = false,
  /** The assistant server, empty if none is set. */
  val premiumServer: String = "",
)
