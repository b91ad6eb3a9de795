/*
 * Supplies HudPrefs from a single Context provider. get() resolves the Context and passes it to
 * newInstance, while create() only wraps the provider.
 */
package dev.landarex.hud;

import android.content.Context;

import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HudPrefs_Factory implements Provider<HudPrefs> {
  private final javax.inject.Provider<Context> contextProvider;

  public HudPrefs_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public HudPrefs get() {
    // The Context is asked for on every get. Whether repeated calls share a HudPrefs depends on
    // the scope of the caller's binding.
    return newInstance(contextProvider.get());
  }

  public static HudPrefs_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new HudPrefs_Factory(contextProvider);
  }

  public static HudPrefs newInstance(Context context) {
    return new HudPrefs(context);
  }
}
