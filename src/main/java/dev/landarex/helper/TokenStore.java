/*
 * Interface for read/write pairs holding an expected token string and the last HelperChannel used.
 */
package dev.landarex.helper;

import dev.landarex.core.helper.HelperChannel;

public interface TokenStore {
    String getExpectedToken();
    void setExpectedToken(String token);
    HelperChannel getLastChannel();
    void setLastChannel(HelperChannel channel);
}
