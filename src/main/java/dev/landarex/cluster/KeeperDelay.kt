package dev.landarex.cluster

import kotlinx.coroutines.delay

/** Suspends for the given number of milliseconds on the keeper's behalf. */
class KeeperDelay : suspend (Long) -> Unit {
  override suspend fun invoke(millis: Long) {
    // This wait can be cancelled and then ends with CancellationException.
    delay(millis)
  }
}
