/*
 * Makes a new AssistantPrefs on every get(), from the Context its single provider returns. create
 * wraps the provider, and newInstance holds the bare constructor call for use without one.
 */
package dev.landarex.assistant;

import android.content.Context;

import dagger.internal.Provider;

public final class AssistantPrefs_Factory implements Provider<AssistantPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public AssistantPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AssistantPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static AssistantPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new AssistantPrefs_Factory(contextProvider);
  }

  public static AssistantPrefs newInstance(Context context) {
    return new AssistantPrefs(context);
  }
}
