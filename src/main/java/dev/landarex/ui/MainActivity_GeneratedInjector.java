/*
 * Hilt_MainActivity casts its generated component to this type to inject MainActivity's fields.
 */
package dev.landarex.ui;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
