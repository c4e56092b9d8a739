/*
 * Fills the sensorManager and recorder fields of a SensorService that already exists.
 * injectMembers reads one value from each provider and assigns it through the static setters,
 * sensor manager first, then recorder. The public static setters also let other code set a single
 * field directly, without a provider.
 */
package com.lorvavan.tayenda.platform.sensors;

import android.hardware.SensorManager;

import com.lorvavan.tayenda.platform.recording.TripRecorder;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class SensorService_MembersInjector implements MembersInjector<SensorService> {
  private final Provider<SensorManager> sensorManagerProvider;

  private final Provider<TripRecorder> recorderProvider;

  private SensorService_MembersInjector(Provider<SensorManager> sensorManagerProvider,
      Provider<TripRecorder> recorderProvider) {
    this.sensorManagerProvider = sensorManagerProvider;
    this.recorderProvider = recorderProvider;
  }

  @Override
  public void injectMembers(SensorService instance) {
    injectSensorManager(instance, sensorManagerProvider.get());
    injectRecorder(instance, recorderProvider.get());
  }

  public static MembersInjector<SensorService> create(Provider<SensorManager> sensorManagerProvider,
      Provider<TripRecorder> recorderProvider) {
    return new SensorService_MembersInjector(sensorManagerProvider, recorderProvider);
  }

  public static void injectSensorManager(SensorService instance, SensorManager sensorManager) {
    // The field is written from outside SensorService, so it must not be private there.
    instance.sensorManager = sensorManager;
  }

  public static void injectRecorder(SensorService instance, TripRecorder recorder) {
    instance.recorder = recorder;
  }
}
