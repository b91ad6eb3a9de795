/*
 * Single method that fills a VoiceAssistActivity's dependencies. Hilt_VoiceAssistActivity.inject
 * casts its component to this type.
 */
package dev.landarex.voice;

public interface VoiceAssistActivity_GeneratedInjector {
    void injectVoiceAssistActivity(VoiceAssistActivity voiceAssistActivity);
}
