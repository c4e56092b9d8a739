/*
 * Declares the single entry point that fills the injected fields of an existing SensorService.
 */
package com.lorvavan.tayenda.platform.sensors;

public interface SensorService_GeneratedInjector {
  void injectSensorService(SensorService sensorService);
}
