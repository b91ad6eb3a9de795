/*
 * Supplies VoiceModelStore objects from a Context and a CoroutineScope; both providers are stored
 * untouched and read only inside get, which constructs a new store on each call.
 */
package dev.landarex.voice;

import android.content.Context;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class VoiceModelStore_Factory implements Provider<VoiceModelStore> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<CoroutineScope> scopeProvider;

  public VoiceModelStore_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    this.contextProvider = contextProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public VoiceModelStore get() {
    // The context is resolved before the scope, so if the context provider throws, the scope
    // provider is never asked.
    return newInstance(contextProvider.get(), scopeProvider.get());
  }

  public static VoiceModelStore_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<CoroutineScope> scopeProvider) {
    return new VoiceModelStore_Factory(contextProvider, scopeProvider);
  }

  public static VoiceModelStore newInstance(Context context, CoroutineScope scope) {
    return new VoiceModelStore(context, scope);
  }
}
