/*
 * Fills the holder field of a HelperBinderReceiver for Dagger. injectMembers takes a
 * HelperBinderChannel from the stored provider each time it runs and writes it into the receiver's
 * holder field through injectHolder.
 */
package dev.landarex.car;

import dagger.MembersInjector;

import dev.landarex.helper.HelperBinderChannel;

import javax.inject.Provider;

public final class HelperBinderReceiver_MembersInjector implements MembersInjector<HelperBinderReceiver> {
  private final Provider<HelperBinderChannel> holderProvider;

  @Override
  public void injectMembers(HelperBinderReceiver instance) {
    injectHolder(instance, holderProvider.get());
  }

  public HelperBinderReceiver_MembersInjector(Provider<HelperBinderChannel> holderProvider) {
    this.holderProvider = holderProvider;
  }

  public static MembersInjector<HelperBinderReceiver> create(
      Provider<HelperBinderChannel> holderProvider) {
    return new HelperBinderReceiver_MembersInjector(holderProvider);
  }

  /**
   * Writes straight into the receiver's holder field, so that field must stay visible to this
   * package.
   */
  public static void injectHolder(HelperBinderReceiver instance, HelperBinderChannel holder) {
    instance.holder = holder;
  }
}
