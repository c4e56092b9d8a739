/*
 * Checks that each SamplingProfile maps to the expected motion period, rotation period in
 * microseconds and location interval in milliseconds, with each step doubling or more from HIGH to
 * ECO.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.model.SamplingProfile
import com.lorvavan.tayenda.core.util.SamplingProfileMapper
import org.junit.Assert.assertEquals
import org.junit.Test

class SamplingProfileMapperTest {
    @Test
    fun profilesMapToSensorPeriodsAndLocationInterval() {
        val expected = mapOf(
            SamplingProfile.HIGH to Triple(10_000, 20_000, 500L),
            SamplingProfile.BALANCED to Triple(20_000, 40_000, 1000L),
            SamplingProfile.ECO to Triple(40_000, 100_000, 2000L),
        )
        // Looping over every entry means a new profile with no expected row fails, because
        // expected[p] is null.
        SamplingProfile.entries.forEach { p ->
            val actual = SamplingProfileMapper.run { Triple(motionPeriodUs(p), rotationPeriodUs(p), locationIntervalMs(p)) }
            assertEquals(p.name, expected[p], actual)
        }
    }
}
