/*
 * Four suspending exchanges: compress and turn take and yield strings, hear turns a byte array
 * into a string, and speak turns a string into bytes.
 */
package dev.landarex.core.ai;

import kotlin.coroutines.Continuation;

public interface PremiumTransport {
    Object compress(String str, Continuation<? super String> continuation);

    Object hear(byte[] bArr, Continuation<? super String> continuation);

    Object speak(String str, Continuation<? super byte[]> continuation);

    Object turn(String str, Continuation<? super String> continuation);
}
