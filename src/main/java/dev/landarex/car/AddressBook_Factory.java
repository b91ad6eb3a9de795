/*
 * Supplies AddressBook objects to Dagger: one shared factory instance, created lazily through a
 * holder class, builds a new AddressBook on every get call, since AddressBook needs no
 * dependencies.
 */
package dev.landarex.car;

import dagger.internal.Provider;

public final class AddressBook_Factory implements Provider<AddressBook> {
  @Override
  public AddressBook get() {
    return newInstance();
  }

  public static AddressBook_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AddressBook newInstance() {
    return new AddressBook();
  }

  public static final class InstanceHolder {
    private static final AddressBook_Factory INSTANCE = new AddressBook_Factory();

    private InstanceHolder() {
    }
  }
}
