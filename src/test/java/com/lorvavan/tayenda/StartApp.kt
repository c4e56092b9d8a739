package com.lorvavan.tayenda

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.work.WorkManager
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The README's start, not a test: TayendaApplication and MainActivity under Robolectric with the
 * backend stub on this machine (started here unless -Dtayenda.baseUrl points elsewhere). Prints
 * the dashboard's visible text once the device has registered, and with
 * -Drobolectric.graphicsMode=NATIVE (x86 only) saves target/dashboard.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val compose = appRule()

    @Test
    fun start() {
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("device_registration_work").get()
        println("== device registration work at launch: ${work.map { it.state }} ==")
        compose.awaitUi("device registration") { app.getSharedPreferences("tayenda_device", 0).getString("user_uuid", null) }
        println("== Tayenda dashboard (backend ${System.getProperty("tayenda.baseUrl")}) ==")
        compose.texts().forEach(::println)
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/dashboard.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== saved target/dashboard.png ==")
        }
    }
}
