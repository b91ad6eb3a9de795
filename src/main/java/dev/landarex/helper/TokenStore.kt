/*
 * Declares two read-write properties that an implementation must keep: a nullable String
 * expectedToken and a HelperChannel lastChannel.
 */
package dev.landarex.helper

import dev.landarex.core.helper.HelperChannel

interface TokenStore {
    var expectedToken: String?
    var lastChannel: HelperChannel
}
