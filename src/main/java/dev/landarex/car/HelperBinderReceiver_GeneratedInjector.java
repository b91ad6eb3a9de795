/*
 * Declares the single call through which the Hilt component fills a HelperBinderReceiver's
 * injected members.
 */
package dev.landarex.car;

public interface HelperBinderReceiver_GeneratedInjector {
  void injectHelperBinderReceiver(HelperBinderReceiver helperBinderReceiver);
}
