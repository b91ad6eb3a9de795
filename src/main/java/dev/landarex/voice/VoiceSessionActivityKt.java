/*
 * Holds the launch-time extra key, which is the same string as Android's Intent.EXTRA_TIME.
 */
package dev.landarex.voice;

public final class VoiceSessionActivityKt {
   static final String EXTRA_LAUNCH_TIME = "android.intent.extra.TIME";
}
