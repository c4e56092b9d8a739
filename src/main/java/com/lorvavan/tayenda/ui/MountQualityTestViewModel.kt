package com.lorvavan.tayenda.ui

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.lifecycle.ViewModel
import com.lorvavan.tayenda.core.domain.MountQualityChecker
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Drives the mount-quality tester. Registers a linear-acceleration listener and feeds samples to
 * [MountQualityChecker]. Stops listening as soon as the checker stops accepting samples so no
 * sensor processing runs afterwards.
 */
class MountQualityTestViewModel
    @Inject
    constructor(
        private val sensorManager: SensorManager,
    ) : ViewModel() {
        private val _state = MutableStateFlow<MountQualityTestState>(MountQualityTestState.Idle)
        val state: StateFlow<MountQualityTestState> = _state.asStateFlow()

        private val checker = MountQualityChecker()
        // Tracks whether the listener is registered, so unregistering happens at most once per
        // registration.
        private var listening = false

        private val listener =
            object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // Linear acceleration gives x, y, z without gravity. addSample returns false
                    // once the checker stops accepting samples.
                    val accepted = checker.addSample(Triple(event.values[0], event.values[1], event.values[2]))
                    if (accepted) {
                        _state.value = MountQualityTestState.Testing(checker.getProgress())
                    } else {
                        // Done sampling: stop the sensor and publish the computed quality.
                        stopListening()
                        _state.value = MountQualityTestState.Complete(checker.computeQuality())
                    }
                }

                override fun onAccuracyChanged(
                    sensor: Sensor?,
                    accuracy: Int,
                ) = Unit
            }

        /** Begins a new sampling window. Finishes immediately if no linear-acceleration sensor exists. */
        fun startTest() {
            // Unregister any earlier run before reset so stale events never reach the new window.
            stopListening()
            checker.reset()
            val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)
            if (accelerometer == null) {
                // Without a sensor, quality is computed from the freshly reset checker, which
                // holds no samples.
                _state.value = MountQualityTestState.Complete(checker.computeQuality())
                return
            }
            checker.startTest()
            _state.value = MountQualityTestState.Testing(0f)
            // If registration fails, no events arrive and the state stays Testing(0f) until
            // cancelled or restarted.
            listening =
                sensorManager.registerListener(
                    listener,
                    accelerometer,
                    SensorManager.SENSOR_DELAY_GAME,
                )
        }

        /** User cancelled the test — stop sampling and return to idle. */
        fun cancelTest() {
            stopListening()
            _state.value = MountQualityTestState.Idle
        }

        private fun stopListening() {
            // Can be called from the listener, startTest, cancelTest and onCleared, so a repeated
            // call does nothing.
            if (listening) {
                sensorManager.unregisterListener(listener)
                listening = false
            }
        }

        override fun onCleared() {
            super.onCleared()
            stopListening()
        }
    }
