/*
 * Implemented by SingletonC; its one method injects a TayendaApplication instance.
 */
package com.lorvavan.tayenda;

public interface TayendaApplication_GeneratedInjector {
  void injectTayendaApplication(TayendaApplication tayendaApplication);
}
