/*
 * Builds ProcessLifetime objects from providers of a Context, StartPrefs and AutoStartArming. The
 * get() method resolves them in that order and calls the constructor through newInstance, and
 * create() is the static way to build the factory.
 */
package dev.landarex.service;

import android.content.Context;

import dagger.internal.Provider;

public final class ProcessLifetime_Factory implements Provider<ProcessLifetime> {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<StartPrefs> prefsProvider;

  private final javax.inject.Provider<AutoStartArming> armingProvider;

  public ProcessLifetime_Factory(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<StartPrefs> prefsProvider,
      javax.inject.Provider<AutoStartArming> armingProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
    this.armingProvider = armingProvider;
  }

  @Override
  public ProcessLifetime get() {
    // Resolving the arming provider may in turn build an AutoStartArming with its own four
    // dependencies. This factory keeps nothing, so every call yields a new ProcessLifetime.
    return newInstance(contextProvider.get(), prefsProvider.get(), armingProvider.get());
  }

  public static ProcessLifetime_Factory create(javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<StartPrefs> prefsProvider, javax.inject.Provider<AutoStartArming> armingProvider) {
    return new ProcessLifetime_Factory(contextProvider, prefsProvider, armingProvider);
  }

  public static ProcessLifetime newInstance(Context context, StartPrefs prefs,
      AutoStartArming arming) {
    return new ProcessLifetime(context, prefs, arming);
  }
}
