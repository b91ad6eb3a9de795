/*
 * Supplies VoiceJournalStore objects built from a Context; the provider is kept and asked again on
 * every get, so each call constructs a new store around whatever Context it returns then.
 */
package dev.landarex.voice;

import android.content.Context;

import dagger.internal.Provider;

public final class VoiceJournalStore_Factory implements Provider<VoiceJournalStore> {
  private final javax.inject.Provider<Context> contextProvider;

  public VoiceJournalStore_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VoiceJournalStore get() {
    return newInstance(contextProvider.get());
  }

  public static VoiceJournalStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new VoiceJournalStore_Factory(contextProvider);
  }

  public static VoiceJournalStore newInstance(Context context) {
    return new VoiceJournalStore(context);
  }
}
