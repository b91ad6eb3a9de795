/*
 * Supplies a newly constructed AppVisibility on every get() call, through one shared factory
 * instance.
 */
package dev.landarex.widget;

import dagger.internal.Provider;

public final class AppVisibility_Factory implements Provider<AppVisibility> {
  @Override
  public AppVisibility get() {
    return newInstance();
  }

  public static AppVisibility_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AppVisibility newInstance() {
    return new AppVisibility();
  }

  /**
   * Loaded only when create() first reads INSTANCE, so the shared factory is built lazily and
   * once.
   */
  public static final class InstanceHolder {
    private static final AppVisibility_Factory INSTANCE = new AppVisibility_Factory();

    private InstanceHolder() {}
  }
}
