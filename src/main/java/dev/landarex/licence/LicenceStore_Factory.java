/*
 * Builds a LicenceStore for Dagger from an Android Context. create wraps the Context provider, get
 * fetches a Context on each call, and newInstance hands it to the constructor.
 */
package dev.landarex.licence;

import android.content.Context;

import dagger.internal.Provider;

public final class LicenceStore_Factory implements Provider<LicenceStore> {
  private final javax.inject.Provider<Context> contextProvider;

  public LicenceStore_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public LicenceStore get() {
    return newInstance(contextProvider.get());
  }

  public static LicenceStore_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new LicenceStore_Factory(contextProvider);
  }

  public static LicenceStore newInstance(Context context) {
    return new LicenceStore(context);
  }
}
