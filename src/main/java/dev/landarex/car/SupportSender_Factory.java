/*
 * Builds SupportSender objects for Dagger from an Android Context provider; get reads the Context
 * on every call and passes it to the SupportSender constructor through newInstance, so no sender
 * is kept here.
 */
package dev.landarex.car;

import android.content.Context;

import dagger.internal.Provider;

public final class SupportSender_Factory implements Provider<SupportSender> {
  private final javax.inject.Provider<Context> contextProvider;

  @Override
  public SupportSender get() {
    return newInstance(contextProvider.get());
  }

  public SupportSender_Factory(javax.inject.Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static SupportSender_Factory create(javax.inject.Provider<Context> contextProvider) {
    return new SupportSender_Factory(contextProvider);
  }

  public static SupportSender newInstance(Context context) {
    return new SupportSender(context);
  }
}
