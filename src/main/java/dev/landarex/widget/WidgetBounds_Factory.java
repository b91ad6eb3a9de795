/*
 * Supplies a newly constructed WidgetBounds on every get() call, through one shared factory
 * instance.
 */
package dev.landarex.widget;

import dagger.internal.Provider;

public final class WidgetBounds_Factory implements Provider<WidgetBounds> {
  @Override
  public WidgetBounds get() {
    return newInstance();
  }

  public static WidgetBounds_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WidgetBounds newInstance() {
    return new WidgetBounds();
  }

  /**
   * Loaded only when create() first reads INSTANCE, so the shared factory is built lazily and
   * once.
   */
  public static final class InstanceHolder {
    private static final WidgetBounds_Factory INSTANCE = new WidgetBounds_Factory();

    private InstanceHolder() {}
  }
}
