/*
 * Supplies WidgetPrefs built from a Context provider; each get() asks the provider for a context
 * and constructs a new WidgetPrefs with it.
 */
package dev.landarex.widget;

import android.content.Context;

import dagger.internal.Provider;

public final class WidgetPrefs_Factory implements Provider<WidgetPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  /**
   * Keeps the provider unresolved until get(), so the context is fetched on every call.
   */
  public WidgetPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public WidgetPrefs get() {
    return newInstance(contextProvider.get());
  }

  public static WidgetPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new WidgetPrefs_Factory(contextProvider);
  }

  public static WidgetPrefs newInstance(Context context) {
    return new WidgetPrefs(context);
  }
}
