package com.lorvavan.tayenda.platform.battery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.BatteryManager
import android.os.PowerManager
import android.provider.Settings
import android.util.Log

/** Checks and requests the battery optimization exemption for the app. */
object BatteryOptimization {

    /** Whether battery optimizations are already ignored for this package. */
    fun isIgnoringOptimizations(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        return pm.isIgnoringBatteryOptimizations(context.packageName)
    }

    /**
     * Opens the OS prompt to exempt the app from battery optimizations.
     * Falls back to the generic exemption list if the preferred action
     * cannot be started.
     */
    fun requestExemption(context: Context) {
        // The package: URI makes the prompt target this app only.
        val preferred = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
            .setData(Uri.parse("package:${context.packageName}"))
        val fallback = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)

        // || short-circuits, so the fallback is tried only when the preferred intent throws.
        // runCatching catches the failure so this call never throws.
        val started = runCatching { context.startActivity(preferred) }.isSuccess ||
            runCatching { context.startActivity(fallback) }.isSuccess
        if (!started) {
            Log.w("BatteryOptimization", "No battery optimisation settings activity")
        }
    }

    /** Battery capacity in percent, as reported by [BatteryManager]. */
    fun batteryLevel(context: Context): Int {
        val manager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // The value is passed through as reported, with no range check.
        return manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
    }
}
