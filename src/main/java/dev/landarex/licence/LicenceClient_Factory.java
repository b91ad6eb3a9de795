/*
 * Creates LicenceClient objects for Dagger; they need no dependencies.
 */
package dev.landarex.licence;

import dagger.internal.Provider;

public final class LicenceClient_Factory implements Provider<LicenceClient> {
  @Override
  public LicenceClient get() {
    return newInstance();
  }

  public static LicenceClient_Factory create() {
    // Returns the one shared factory held by InstanceHolder, which the JVM sets up on first
    // access. Each get on that factory still builds a new LicenceClient.
    return InstanceHolder.INSTANCE;
  }

  public static LicenceClient newInstance() {
    return new LicenceClient();
  }

  public static final class InstanceHolder {
    private static final LicenceClient_Factory INSTANCE = new LicenceClient_Factory();

    private InstanceHolder() {}
  }
}
