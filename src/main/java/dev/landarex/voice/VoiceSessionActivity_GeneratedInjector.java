/*
 * Injection hook through which the component fills a VoiceSessionActivity's injected members.
 */
package dev.landarex.voice;

public interface VoiceSessionActivity_GeneratedInjector {
  void injectVoiceSessionActivity(VoiceSessionActivity voiceSessionActivity);
}
