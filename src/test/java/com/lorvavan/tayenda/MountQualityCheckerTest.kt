/*
 * Rates sets of accelerometer samples with MountQualityChecker. The quality comes from the RMS of
 * each sample's distance from the mean across all three axes. Passing cases put GOOD at 0.05 or
 * below and OK at 0.1118 and 0.2. POOR appears at 0.5, and UNKNOWN applies when there are no
 * samples. The second test shows that samples count only between startTest and the end of a
 * five-second wall-clock window.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.domain.MountQualityChecker
import com.lorvavan.tayenda.core.model.MountQuality
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MountQualityCheckerTest {
    /**
     * Every sample must be accepted, so a rejection fails the test rather than silently skewing
     * the RMS.
     */
    private fun rate(vararg samples: Triple<Float, Float, Float>) = MountQualityChecker().run {
        startTest()
        samples.forEach { assertTrue(addSample(it)) }
        computeQuality()
    }

    private fun assertRated(quality: MountQuality, rms: Float, actual: Pair<MountQuality, Float>) {
        assertEquals(quality, actual.first)
        assertEquals(rms, actual.second, 1e-4f)
    }

    @Test
    fun rmsAroundTheMeanRatesTheMount() {
        assertRated(MountQuality.GOOD, 0f, rate(Triple(0.3f, -0.2f, 9.8f), Triple(0.3f, -0.2f, 9.8f)))
        // The mean z is 9.8 and each sample is 0.05 away, so the RMS is 0.05.
        assertRated(MountQuality.GOOD, 0.05f, rate(Triple(0f, 0f, 9.75f), Triple(0f, 0f, 9.85f)))
        assertRated(MountQuality.OK, 0.2f, rate(Triple(0f, 0f, 9.6f), Triple(0f, 0f, 10.0f)))
        // Each axis alone stays under 0.1; together they pass it
        assertRated(MountQuality.OK, 0.1118f, rate(Triple(0.06f, 0.08f, 9.85f), Triple(-0.06f, -0.08f, 9.75f)))
        // The mean x is 0 and every sample sits 0.5 away on x alone, so the RMS is 0.5.
        assertRated(MountQuality.POOR, 0.5f, rate(Triple(0.5f, 0f, 9.8f), Triple(-0.5f, 0f, 9.8f), Triple(0.5f, 0f, 9.8f), Triple(-0.5f, 0f, 9.8f)))
        assertRated(MountQuality.UNKNOWN, 0f, rate())
    }

    @Test
    fun samplesCountOnlyWithinTheFiveSecondWindow() {
        val checker = MountQualityChecker()
        // Before startTest, samples are refused and the result stays UNKNOWN.
        assertFalse(checker.addSample(Triple(5f, 5f, 5f)))
        assertEquals(MountQuality.UNKNOWN, checker.computeQuality().first)
        checker.startTest()
        assertTrue(checker.addSample(Triple(0f, 0f, 9.75f)))
        assertTrue(checker.addSample(Triple(0f, 0f, 9.85f)))
        assertFalse(checker.isComplete())
        // The window runs on real time; the extra 50 ms keeps the check past the boundary.
        Thread.sleep(5_050)
        assertTrue(checker.isComplete())
        // Once the window closes the sample is refused, so the result uses only the two readings
        // inside it.
        assertFalse(checker.addSample(Triple(5f, 5f, 5f)))
        assertRated(MountQuality.GOOD, 0.05f, checker.computeQuality())
    }
}
