package com.lorvavan.tayenda.platform.sensors

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.util.SamplingProfileMapper
import com.lorvavan.tayenda.platform.recording.TripRecorder
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Foreground service that feeds the [TripRecorder] from the motion sensors and GPS while a
 * recording is active. Listeners run on the recorder's own thread; once the recorder is no longer
 * active the service unregisters everything and stops itself.
 */
@AndroidEntryPoint
class SensorService : Hilt_SensorService() {

    @Inject lateinit var sensorManager: SensorManager
    @Inject lateinit var recorder: TripRecorder

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private var registered = false

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val v = event.values
            when (event.sensor.type) {
                Sensor.TYPE_ACCELEROMETER -> recorder.onAccel(event.timestamp, v[0], v[1], v[2])
                Sensor.TYPE_GYROSCOPE -> recorder.onGyro(v[0], v[1], v[2])
                Sensor.TYPE_ROTATION_VECTOR -> recorder.onRotation(v)
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) = Unit
    }

    private val locationListener = LocationListener { location: Location -> recorder.onLocation(location) }

    override fun onCreate() {
        super.onCreate()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Trip recording", NotificationManager.IMPORTANCE_LOW))
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Recording trip")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setOngoing(true)
            .build()
        val type = if (hasLocationPermission()) ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION else 0
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
        scope.launch {
            recorder.state.collect { state ->
                if (state.isActive) {
                    register(state.samplingProfile)
                } else {
                    unregister()
                    stopSelf()
                }
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        scope.cancel()
        unregister()
        super.onDestroy()
    }

    private fun register(profile: SamplingProfile) {
        if (registered) return
        registered = true
        val motionUs = SamplingProfileMapper.motionPeriodUs(profile)
        // A sensor the device lacks is skipped.
        listOf(
            Sensor.TYPE_ACCELEROMETER to motionUs,
            Sensor.TYPE_GYROSCOPE to motionUs,
            Sensor.TYPE_ROTATION_VECTOR to SamplingProfileMapper.rotationPeriodUs(profile),
        ).forEach { (type, periodUs) ->
            sensorManager.getDefaultSensor(type)?.let {
                sensorManager.registerListener(sensorListener, it, periodUs, recorder.handler)
            }
        }
        // Without the location permission the trip records without GPS.
        try {
            val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                SamplingProfileMapper.locationIntervalMs(profile),
                0f,
                locationListener,
                recorder.looper,
            )
        } catch (e: Exception) {
            Log.w(TAG, "Recording without GPS: ${e.message}")
        }
    }

    private fun unregister() {
        if (!registered) return
        registered = false
        sensorManager.unregisterListener(sensorListener)
        (getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(locationListener)
    }

    private fun hasLocationPermission(): Boolean =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val TAG = "SensorService"
        private const val CHANNEL_ID = "recording"
        private const val NOTIFICATION_ID = 1

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, SensorService::class.java))
        }
    }
}
