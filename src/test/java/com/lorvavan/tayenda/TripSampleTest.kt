package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.data.GzipRepair
import com.lorvavan.tayenda.core.model.HazardType
import com.lorvavan.tayenda.core.model.TripSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TripSampleTest {
    private fun sample(
        lat: Double? = null, speed: Float? = null, accX: Float = 0.1f,
        gyro: FloatArray? = null, rot: FloatArray? = null,
    ) = TripSample(1000, lat, null, speed, null, null, null, accX, -0.2f, 9.8f, gyro, rot, flags = 3)

    @Test
    fun sampleLinesKeepAFixedKeySetAndValidJson() {
        val beforeFix = sample().toNdjsonLine()
        assertEquals(
            """{"ts":1000,"lat":null,"lon":null,"spd":null,"brg":null,"gps_acc":null,"fix_ts":null,"acc_d":[0.1,-0.2,9.8],"flags":3}""",
            beforeFix,
        )
        val fixed = TripSample(2000, -1.2921, 36.8219, 12.5f, 90f, 4f, 1990, 0f, 0f, 9.8f, null, null).toNdjsonLine()
        assertEquals(
            """{"ts":2000,"lat":-1.2921,"lon":36.8219,"spd":12.5,"brg":90.0,"gps_acc":4.0,"fix_ts":1990,"acc_d":[0.0,0.0,9.8],"flags":0}""",
            fixed,
        )
        val nonFinite = sample(
            lat = Double.NaN, speed = Float.POSITIVE_INFINITY, accX = Float.NaN,
            gyro = floatArrayOf(1f, Float.NEGATIVE_INFINITY, 3f, 4f), rot = floatArrayOf(0.5f, Float.NaN, 0f, 1f, 2f),
        ).toNdjsonLine()
        assertEquals(
            """{"ts":1000,"lat":null,"lon":null,"spd":null,"brg":null,"gps_acc":null,"fix_ts":null,"acc_d":[null,-0.2,9.8],""" +
                """"gyro_d":[1.0,null,3.0],"rot":[0.5,null,0.0,1.0,2.0],"flags":3}""",
            nonFinite,
        )
        val shortVectors = sample(gyro = floatArrayOf(1f, 2f), rot = floatArrayOf()).toNdjsonLine()
        assertEquals(
            """{"ts":1000,"lat":null,"lon":null,"spd":null,"brg":null,"gps_acc":null,"fix_ts":null,"acc_d":[0.1,-0.2,9.8],"rot":[],"flags":3}""",
            shortVectors,
        )
        listOf(beforeFix, fixed, nonFinite, shortVectors).forEach { assertNotNull(it, GzipRepair.parseLine(it)) }
    }

    @Test
    fun tagLinesAreTagsToTheRepair() {
        val tag = TripSample.tagLine(5000, -1.2921, Double.NaN, HazardType.POTHOLE)
        assertEquals("""{"type":"tag","ts":5000,"lat":-1.2921,"lon":null,"tag":"POTHOLE"}""", tag)
        assertTrue(GzipRepair.Line(tag, GzipRepair.parseLine(tag)!!).isTag)
    }
}
