/*
 * Implemented by ActivityC; its one method injects a given MainActivity instance.
 */
package com.lorvavan.tayenda;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
