/*
 * Supplies VoiceFiguresStore objects, which need no dependencies; get builds a new store on each
 * call, while create always returns the single factory held in InstanceHolder.
 */
package dev.landarex.voice;

import dagger.internal.Provider;

public final class VoiceFiguresStore_Factory implements Provider<VoiceFiguresStore> {
  @Override
  public VoiceFiguresStore get() {
    return newInstance();
  }

  public static VoiceFiguresStore_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VoiceFiguresStore newInstance() {
    return new VoiceFiguresStore();
  }

  public static final class InstanceHolder {
    private static final VoiceFiguresStore_Factory INSTANCE = new VoiceFiguresStore_Factory();

    private InstanceHolder() {
    }
  }
}
