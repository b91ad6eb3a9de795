/*
 * Supplies VoicePrefs objects from a Context provider; the factory holds only that provider, and
 * get asks it afresh and wraps the result in a new VoicePrefs on each call.
 */
package dev.landarex.voice;

import android.content.Context;

import dagger.internal.Provider;

public final class VoicePrefs_Factory implements Provider<VoicePrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public VoicePrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoicePrefs get() {
    return newInstance(contextProvider.get());
  }

  public static VoicePrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new VoicePrefs_Factory(contextProvider);
  }

  public static VoicePrefs newInstance(Context context) {
    return new VoicePrefs(context);
  }
}
