package com.lorvavan.tayenda

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import backend.BackendStub
import com.lorvavan.tayenda.core.data.GzipRepair
import com.lorvavan.tayenda.core.model.MountQuality
import com.lorvavan.tayenda.core.model.MountType
import com.lorvavan.tayenda.core.model.RoadSurface
import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.model.Trip
import com.lorvavan.tayenda.core.model.TripConfig
import com.lorvavan.tayenda.core.model.TripProgress
import com.lorvavan.tayenda.core.model.TripSample
import com.lorvavan.tayenda.core.model.VehicleType
import com.lorvavan.tayenda.platform.recording.TripRecorder
import com.lorvavan.tayenda.platform.sensors.SensorService
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSensor

/** The backend stub on this machine, one per test JVM; the app's base-URL setting points at it. */
object Backend {
    val stub: BackendStub? = if (System.getProperty("tayenda.baseUrl") != null) null
    else BackendStub.start(0).also { System.setProperty("tayenda.baseUrl", it.baseUrl()) }
}

val app: TayendaApplication get() = ApplicationProvider.getApplicationContext()

/**
 * The app's activity under a compose rule. Effects run on a standard test dispatcher, driven from
 * the main thread, so coroutines resume on the main thread as they do on a device.
 */
@OptIn(ExperimentalTestApi::class)
fun appRule() = createAndroidComposeRule<MainActivity>(effectContext = StandardTestDispatcher())

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** Like [await], with the compose clock and effects driven between the checks. */
fun <T : Any> AppRule.awaitUi(what: String, network: Boolean = true, timeoutMs: Long = 20_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        if (network) networkUp()
        mainClock.advanceTimeByFrame()
        waitForIdle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(50)
    }
}

/** Stands in for the host's network signal: the default network gains internet and every callback hears of it. */
fun networkUp() {
    Backend.stub
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val network = cm.activeNetwork!!
    val caps = ShadowNetworkCapabilities.newInstance()
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    shadowOf(cm).setNetworkCapabilities(network, caps)
    shadowOf(cm).networkCallbacks.toList().forEach {
        it.onAvailable(network)
        it.onCapabilitiesChanged(network, caps)
    }
}

/** Polls [value] with the network up and the main looper idle until it gives non-null. */
fun <T : Any> await(what: String, timeoutMs: Long = 20_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        networkUp()
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
        Thread.sleep(50)
    }
}

val recorder: TripRecorder get() = app.recorder

/**
 * A stopped trip made through the app's repository and file store: [samples] sample lines on disk
 * and a manifest that counts [manifestSamples]. Start times stay distinct, so list order is fixed.
 */
fun finishedTrip(samples: Int = 1, manifestSamples: Int = samples): String = runBlocking {
    val trip = app.tripRepository.createTrip(TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, SamplingProfile.BALANCED))
    app.tripFiles.writer(trip.id).run {
        open()
        repeat(samples) { writeLine(TripSample(trip.startedAt + it, null, null, null, null, null, null, 0f, 0f, 9.8f, null, null).toNdjsonLine()) }
        close()
    }
    val size = app.tripFiles.dataFile(trip.id).length()
    app.tripRepository.finalizeTrip(trip.id, trip.startedAt + 60_000, TripProgress(manifestSamples.toLong(), 0f, 0f, 0f, size, 0), null, 0)
    Thread.sleep(3)
    trip.id
}

/** Plays the host: creates and starts the service the app asked for, which Robolectric only records. */
fun hostStartedService(): ServiceController<SensorService> {
    val intent = shadowOf(app).nextStartedService ?: error("no service was started")
    return Robolectric.buildService(SensorService::class.java, intent).create().startCommand(0, 1)
}

/** Starts a trip through the recorder, as the start button does, and hosts its service. */
fun startTrip(profile: SamplingProfile = SamplingProfile.BALANCED): Pair<Trip, SensorService> = runBlocking {
    recorder.start(TripConfig(MountType.RIGID, MountQuality.GOOD, 0f, VehicleType.CAR, RoadSurface.PAVED, profile))
} to hostStartedService().get()

private val sensorManager get() = app.getSystemService(SensorManager::class.java)!!

fun grantLocation() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

/** Gives the device an accelerometer, gyroscope and rotation-vector sensor. */
fun installSensors() {
    listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ROTATION_VECTOR)
        .forEach { shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(it)) }
}

/** Delivers one sensor event on the recorder's thread, as the platform does for its listeners, and waits for it. */
fun sensorEvent(type: Int, vararg values: Float) {
    val sensor = sensorManager.getDefaultSensor(type)!!
    val event = SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values)
        .setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
    onRecorderThread { shadowOf(sensorManager).sendSensorEventToListeners(event, sensor) }
}

/** Delivers one GPS fix to the app's location listeners and waits until the recorder has it. */
fun gpsFix(lat: Double, lon: Double, speed: Float = 10f, accuracy: Float = 5f) {
    val location = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; this.speed = speed; this.accuracy = accuracy; bearing = 90f
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
    onRecorderThread { }
}

/** Lets [seconds] pass on the device's clock, running what falls due on the main and recorder loopers. */
fun passSeconds(seconds: Int) = repeat(seconds) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    onRecorderThread { }
}

fun onRecorderThread(block: () -> Unit) {
    val done = CountDownLatch(1)
    recorder.handler.post { block(); done.countDown() }
    done.await()
}

/** The lines of a trip file as the app's own repair reads them back. */
fun lines(file: File): List<GzipRepair.Line> = mutableListOf<GzipRepair.Line>().also { out -> GzipRepair.scan(file) { out += it } }

/** Waits until [text] is on screen. */
fun AppRule.awaitText(text: String, network: Boolean = true) = awaitUi("\"$text\" on screen", network) { texts().takeIf { text in it } }

/** Every text on screen (the activity, then any dialog or sheet), in layout order. */
fun AppRule.texts(): List<String> {
    fun walk(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::walk)
    return onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap(::walk)
}
