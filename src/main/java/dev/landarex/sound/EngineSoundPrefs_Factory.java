/*
 * Builds EngineSoundPrefs from a single Context provider. The get() method resolves the Context
 * and hands it to newInstance, which calls the constructor.
 */
package dev.landarex.sound;

import android.content.Context;

import dagger.internal.Provider;

public final class EngineSoundPrefs_Factory implements Provider<EngineSoundPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public EngineSoundPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public EngineSoundPrefs get() {
    // Every call builds a new EngineSoundPrefs, since this factory keeps no instance between
    // calls.
    return newInstance(contextProvider.get());
  }

  public static EngineSoundPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new EngineSoundPrefs_Factory(contextProvider);
  }

  public static EngineSoundPrefs newInstance(Context context) {
    return new EngineSoundPrefs(context);
  }
}
