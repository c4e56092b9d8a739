/*
 * Judges how steady a mount is by collecting three-axis acceleration samples for a fixed
 * five-second window and scoring their spread. Callers call startTest, feed samples to addSample
 * until it returns false (or isComplete turns true), then call computeQuality. The sample list and
 * start time are shared state, reset by startTest and reset. Progress and completion are read from
 * the wall clock, not from the sample count.
 */
package com.lorvavan.tayenda.core.domain

import com.lorvavan.tayenda.core.model.MountQuality
import kotlin.math.sqrt

class MountQualityChecker {

    companion object {
        private const val TEST_DURATION_MS = 5000L // 5 seconds
        private const val THRESHOLD_GOOD = 0.1f // RMS < 0.1
        private const val THRESHOLD_OK = 0.3f // RMS < 0.3
    }

    private val samples = mutableListOf<Triple<Float, Float, Float>>()
    /**
     * Zero means no test is running; then elapsed time is huge, so addSample refuses samples and
     * isComplete and getProgress report a finished test.
     */
    private var startTime = 0L

    fun startTest() {
        samples.clear()
        startTime = System.currentTimeMillis()
    }

    /**
     * Returns true and stores the sample only inside the window; once it returns false, later
     * samples are dropped.
     */
    fun addSample(accDevice: Triple<Float, Float, Float>): Boolean {
        val elapsed = System.currentTimeMillis() - startTime
        return if (elapsed < TEST_DURATION_MS) {
            samples.add(accDevice)
            true // Still collecting
        } else {
            false // Test complete
        }
    }

    fun computeQuality(): Pair<MountQuality, Float> {
        // With no samples, the result is UNKNOWN with RMS 0 instead of a score.
        if (samples.isEmpty()) {
            return Pair(MountQuality.UNKNOWN, 0f)
        }

        val rms = computeRMS(samples)

        // Example: an RMS of 0.2 is not below 0.1 but is below 0.3, so it gives OK.
        val quality = when {
            rms < THRESHOLD_GOOD -> MountQuality.GOOD
            rms < THRESHOLD_OK -> MountQuality.OK
            else -> MountQuality.POOR
        }

        return Pair(quality, rms)
    }

    fun getProgress(): Float {
        val elapsed = System.currentTimeMillis() - startTime
        return (elapsed / TEST_DURATION_MS.toFloat()).coerceIn(0f, 1f)
    }

    fun isComplete(): Boolean {
        return System.currentTimeMillis() - startTime >= TEST_DURATION_MS
    }

    /**
     * Subtracting the mean first means a constant offset on any axis adds nothing; only variation
     * counts. Example: samples (0,0,0) and (2,0,0) give mean (1,0,0), squared deviations 1 and 1,
     * so sqrt(2/2) = 1, which is POOR.
     */
    private fun computeRMS(samples: List<Triple<Float, Float, Float>>): Float {
        if (samples.isEmpty()) return 0f

        // Compute mean
        var sumX = 0f
        var sumY = 0f
        var sumZ = 0f
        samples.forEach { (x, y, z) ->
            sumX += x
            sumY += y
            sumZ += z
        }
        val meanX = sumX / samples.size
        val meanY = sumY / samples.size
        val meanZ = sumZ / samples.size

        // Compute RMS of deviations from mean
        var sumSquared = 0f
        samples.forEach { (x, y, z) ->
            val dx = x - meanX
            val dy = y - meanY
            val dz = z - meanZ
            sumSquared += dx * dx + dy * dy + dz * dz
        }

        return sqrt(sumSquared / samples.size)
    }

    fun reset() {
        samples.clear()
        startTime = 0L
    }
}
