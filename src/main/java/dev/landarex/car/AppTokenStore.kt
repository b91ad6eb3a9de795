package dev.landarex.car

import dev.landarex.core.helper.HelperChannel
import dev.landarex.helper.TokenStore

/**
 * Bridges the app's [HelperPrefs] to the helper module's [TokenStore] interface.
 */
class AppTokenStore(private val prefs: HelperPrefs) : TokenStore {
    /**
     * Reads and writes pass straight through to prefs; this object holds no copy.
     */
    override var expectedToken: String?
        get() = prefs.expectedToken
        set(value) { prefs.expectedToken = value }

    override var lastChannel: HelperChannel
        get() = prefs.lastChannel
        set(value) { prefs.lastChannel = value }
}
