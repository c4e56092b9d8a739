/*
 * Simulates a crash in NdjsonTripWriter: it writes and sync-flushes two lines, buffers a third,
 * abandons the writer and cuts two bytes off the file. Reopening repairs the file and passes back
 * the surviving lines. New writes then append after them. After close the file scans clean, and a
 * third open finds nothing to fix.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.data.GzipRepair
import com.lorvavan.tayenda.core.data.NdjsonTripWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.File
import java.io.RandomAccessFile

class NdjsonTripWriterTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun sample(ts: Int) = """{"ts":$ts,"lat":null,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}"""

    /**
     * Returns the scan's result paired with the lines it collected.
     */
    private fun scan(f: File) = mutableListOf<String>().let { out -> GzipRepair.scan(f) { out += it.text } to out }

    @Test
    fun reopeningATornFileRepairsItAndAppendsANewMember() {
        val f = File(tmp.root, "trips/t1.log.gz")
        val first = NdjsonTripWriter(f)
        // Opening a file that does not exist yet gives no repair result.
        assertNull(first.open())
        first.writeLine(sample(1))
        first.writeLine(sample(2))
        first.flush(sync = true)
        // This line never reaches disk, so it is not expected after the reopen.
        first.writeLine(sample(3)) // still buffered when the process dies
        first.abandonForTest()
        // The crash also tore the end of the last flush
        RandomAccessFile(f, "rw").use { it.setLength(it.length() - 2) }

        val existing = mutableListOf<String>()
        val second = NdjsonTripWriter(f)
        val repair = second.open { existing += it.text }
        // Only the two flushed lines survive and none are counted as dropped, because the cut fell
        // after their text.
        assertEquals(GzipRepair.Result(2, 2, 0, 0, wasClean = false, rewritten = true), repair)
        assertEquals(listOf(sample(1), sample(2)), existing)
        second.writeLine(sample(4))
        second.flush(sync = true)
        // The appended line is readable after a sync flush, before close is called.
        assertEquals(listOf(sample(1), sample(2), sample(4)), scan(f).second)
        second.close()

        val (result, lines) = scan(f)
        // Once closed, the scan of the whole file reports it clean.
        assertTrue(result.clean)
        assertEquals(listOf(sample(1), sample(2), sample(4)), lines)
        val third = NdjsonTripWriter(f)
        assertEquals(GzipRepair.Result(3, 3, 0, 0, wasClean = true, rewritten = false), third.open())
        third.close()
    }
}
