package dev.landarex.voice

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

/**
 * Runs [load] on the IO dispatcher and lets it run to the end even if the caller is cancelled.
 */
internal suspend fun <T> loadToTheEnd(load: () -> T): T =
    withContext(NonCancellable) { withContext(Dispatchers.IO) { load() } }
