/*
 * Unit tests for DistanceAccumulator and TripStatsAccumulator that run without an Android runtime.
 * Fixes move north in multiples of 0.0001° along a fixed longitude, so every counted leg is a
 * whole number of `step`. The first test pins which fixes the distance accumulator accepts and
 * which it uses as the anchor. The other two tests feed TripStatsAccumulator, once through
 * addSample arguments and once through parsed NDJSON lines. Both expect the sample counts,
 * timestamps, distance, speeds and quality flags that follow from those rules.
 */
package com.lorvavan.tayenda

import com.google.gson.JsonParser
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.core.model.QualityFlags
import com.lorvavan.tayenda.core.model.TripSample
import com.lorvavan.tayenda.core.recording.DistanceAccumulator
import com.lorvavan.tayenda.core.recording.TripStatsAccumulator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class StatsAccumulatorTest {
    // 0.0001° of latitude on the app's Earth radius (one degree ≈ 111.195 km)
    private val step = 11.1195

    @Test
    fun distanceAcceptsOnlyAccuratePlausibleForwardLegs() {
        val d = DistanceAccumulator()
        // Null and NaN accuracies are refused, and so is 30.5 m. The 30 m fix that follows is
        // accepted, so the limit includes 30 m itself.
        assertFalse(d.onFix(50.0, 10.0, null, 0))
        assertFalse(d.onFix(50.0, 10.0, Float.NaN, 0))
        assertFalse(d.onFix(50.0, 10.0, 30.5f, 0))
        assertTrue(d.onFix(50.0, 10.0, 30f, 1000))
        assertFalse(d.onFix(50.001, 10.0, 5f, 2000)) // 111 m in 1 s
        // Measured from the fix before the rejected jump: 111 m in 2 s
        assertTrue(d.onFix(50.001, 10.0, 5f, 3000))
        // The accepted leg is 0.001°, ten steps: 111.195 m.
        assertEquals(10 * step, d.totalMeters, 0.01)
        // A fix with the same time as the anchor is refused, and so is one with an earlier time.
        // Only the later 4000 ms fix adds its one step.
        assertFalse(d.onFix(50.0011, 10.0, 5f, 3000))
        assertFalse(d.onFix(50.0011, 10.0, 5f, 2500))
        assertTrue(d.onFix(50.0011, 10.0, 5f, 4000))
        assertEquals(11 * step, d.totalMeters, 0.01)
        d.resetAnchor()
        // After resetAnchor the next fix is accepted but only becomes the new anchor. The 0.0003°
        // gap since the last fix is never added.
        assertTrue(d.onFix(50.0014, 10.0, 5f, 10_000))
        assertEquals(11 * step, d.totalMeters, 0.01)
        assertTrue(d.onFix(50.0015, 10.0, 5f, 11_000))
        assertEquals(12 * step, d.totalMeters, 0.01)
    }

    @Test
    fun tripStatsCountEachFixOnceAndRateSampleQuality() {
        val t = TripStatsAccumulator()
        // A sample with no fix still counts toward sampleCount and sets firstSampleTs to 0.
        t.addSample(0, null, null, null, null, null)
        t.addSample(1000, 50.0, 10.0, 10f, 5f, 1000)
        t.addSample(1100, 50.0005, 10.0, 30f, 5f, 1000) // same fix time: same fix
        t.addSample(2000, 50.0001, 10.0, 12f, 5f, 2000)
        t.addSample(3000, 50.0002, 10.0, 70f, 5f, 3000) // distance counts, speed is implausible
        t.addSample(4000, 50.0003, 10.0, 14f, 25f, 4000)
        t.addSample(5000, 50.0004, 10.0, 40f, 31f, 5000) // too inaccurate for distance and speed
        t.addSample(6000, 50.0004, 10.0, 0.3f, null, null) // no fix time, same place: same fix
        t.addSample(7000, 50.0005, 10.0, 2f, 5f, null)
        t.addSample(7500, 50.0005, 10.0, -1f, 5f, 7500)
        t.breakDistanceChain()
        t.addSample(20_000, 50.0010, 10.0, 10f, 5f, 20_000)
        t.addSample(21_000, 50.0011, 10.0, 10f, 5f, 21_000)

        assertEquals(12L, t.sampleCount)
        assertEquals(0L, t.firstSampleTs)
        assertEquals(21_000L, t.lastSampleTs)
        // Counted legs: 2000, 3000 and 4000 add one step each, 7000 adds two steps from 50.0003,
        // and 21 000 adds one step after the chain break.
        assertEquals(6 * step, t.distanceMeters, 0.01)
        // Six speeds enter the average: 10, 12, 14, 2, 10 and 10, which sum to 58. The same-fix,
        // implausible, inaccurate and negative ones are left out.
        assertEquals(58f / 6, t.avgSpeedMps, 1e-4f)
        assertEquals(14f, t.maxSpeedMps)
        assertEquals(QualityFlags(4, 3, 2, 42), t.qualityFlags(42))
    }

    @Test
    fun recordedLinesFeedTheSameStats() {
        val t = TripStatsAccumulator()
        // Each string is parsed with Gson and handed to addLine as a JSON object, the form in
        // which recorded lines are read back.
        fun line(s: String) = t.addLine(JsonParser.parseString(s).asJsonObject)
        fun sample(ts: Long, lat: Double?, speed: Float?) =
            line(TripSample(ts, lat, lat?.let { 10.0 }, speed, 0f, lat?.let { 4f }, lat?.let { ts }, 0f, 0f, 9.8f, null, null).toNdjsonLine())
        sample(1000, 50.0, 10f)
        line(TripSample.tagLine(1200, 50.0, 10.0, HazardType.POTHOLE))
        line("""{"type":"tag","tag":"POTHOLE"}""")
        sample(2000, 50.0001, 12f)
        sample(1500, null, 0.2f)
        line("""{"lat":50.1,"lon":10.0,"spd":1.0,"gps_acc":4.0}""")
        line("""{"ts":"late","lat":50.1,"lon":10.0,"spd":1.0,"gps_acc":4.0}""")

        // Both the tagLine output and the bare tag object count as tags.
        assertEquals(2, t.tagCount)
        // The 1500 ms line counts toward the total, but it neither moves firstSampleTs nor lowers
        // lastSampleTs below 2000. The lines with no ts and with a string ts are not counted.
        assertEquals(3L, t.sampleCount)
        assertEquals(1000L, t.firstSampleTs)
        assertEquals(2000L, t.lastSampleTs)
        assertEquals(step, t.distanceMeters, 0.01)
        // Only the two positioned samples give speeds: (10 + 12) / 2 = 11. The 0.2 speed on the
        // line without a position is ignored.
        assertEquals(11f, t.avgSpeedMps, 1e-4f)
        assertEquals(QualityFlags(1, 1, 1, 0), t.qualityFlags(0))
    }
}
