/*
 * Builds gzip files by joining whole members, a torn sync-flushed tail, damaged members and lines
 * that fail the trip-line checks. It then runs GzipRepair on them. Each case checks the Result
 * counts. In every case the first count equals the lines kept, and the second and third equal the
 * sample lines and tag lines among them. Once a file has been rewritten, a second repair must find
 * it clean and leave no .repair.tmp file behind.
 */
package com.lorvavan.tayenda

import com.lorvavan.tayenda.core.data.GzipRepair
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.Deflater
import java.util.zip.GZIPOutputStream

class GzipRepairTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun sample(ts: Int) = """{"ts":$ts,"lat":null,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}"""
    private val tag = """{"type":"tag","ts":9,"lat":1.5,"lon":null,"tag":"POTHOLE"}"""

    private fun member(vararg lines: String) = ByteArrayOutputStream().also { bytes ->
        GZIPOutputStream(bytes).use { gz -> lines.forEach { gz.write("$it\n".toByteArray()) } }
    }.toByteArray()

    // What a crash leaves: a sync-flushed member without a trailer, here also torn inside its flush marker
    private fun tornMember(text: String) = ByteArrayOutputStream().also { bytes ->
        val gz = GZIPOutputStream(bytes, true)
        // Because sync flush is on, the written bytes reach the buffer as complete deflate blocks.
        // The stream is never closed, so no trailer is written.
        gz.write(text.toByteArray())
        gz.flush()
    }.toByteArray().let { it.copyOf(it.size - 2) }

    /**
     * Concatenates the members byte for byte in the given order; reduce needs at least one part.
     */
    private fun file(vararg parts: ByteArray) = tmp.newFile().apply { writeBytes(parts.reduce { a, b -> a + b }) }

    /**
     * Collects the text of every line that scan reports, in file order.
     */
    private fun texts(f: File) = mutableListOf<String>().also { out -> GzipRepair.scan(f) { out += it.text } }

    /**
     * Proves a rewritten file is stable. It reads back exactly the expected lines, and a second
     * repair drops nothing and keeps the same count. No temporary file remains afterwards.
     */
    private fun assertRewrittenClean(f: File, expected: List<String>) {
        assertEquals(expected, texts(f))
        val again = GzipRepair.repair(f)
        assertTrue(again.wasClean && !again.rewritten && again.droppedLines == 0L && again.keptLines == expected.size.toLong())
        assertFalse(File(f.parentFile, f.name + ".repair.tmp").exists())
    }

    @Test
    fun tornTailKeepsEveryCompleteLineAndIsRewrittenClean() {
        // Three complete lines come before the cut: two in the closed member and sample 3 in the
        // flushed part. The half-written ts 4 line is the one dropped line.
        val f = file(member(sample(1), sample(2)), tornMember(sample(3) + "\n" + """{"ts":4,"lat":null,"acc"""))
        val seen = mutableListOf<String>()
        // The callback receives each kept line in order as the repair reads it.
        val result = GzipRepair.repair(f) { seen += it.text }
        assertEquals(GzipRepair.Result(3, 3, 0, 1, wasClean = false, rewritten = true), result)
        assertEquals(listOf(sample(1), sample(2), sample(3)), seen)
        assertRewrittenClean(f, seen)
    }

    @Test
    fun damagedMiddleMembersKeepTheMembersAfterThem() {
        // A zeroed run right after the header: the member cannot even start decoding
        val wiped = member(sample(100), sample(101)).also { it.fill(0, 10, 30) }
        // An uncompressed member whose second line was overwritten on disk: its CRC no longer matches
        val stored = ByteArrayOutputStream().also { bytes ->
            object : GZIPOutputStream(bytes) { init { def.setLevel(Deflater.NO_COMPRESSION) } }
                .use { it.write("${sample(3)}\n${sample(4)}\n".toByteArray()) }
        }.toByteArray()
        // ISO_8859_1 maps each byte to one char, so the index found is also a byte offset.
        val at = String(stored, Charsets.ISO_8859_1).indexOf("\"ts\":4")
        // Overwrites the six bytes of "ts":4 with '#'. The length stays the same, but the line no
        // longer parses and the member's CRC stops matching.
        stored.fill('#'.code.toByte(), at, at + 6)
        val f = file(member(sample(1), sample(2)), wiped, stored, member(sample(5), tag))
        // The five kept lines are samples 1, 2, 3 and 5 plus the tag. Sample 3 survives because it
        // decodes before the damage. The wiped member's two lines are lost without being counted,
        // and the single dropped line is the overwritten one.
        assertEquals(GzipRepair.Result(5, 4, 1, 1, wasClean = false, rewritten = true), GzipRepair.repair(f))
        assertRewrittenClean(f, listOf(sample(1), sample(2), sample(3), sample(5), tag))
    }

    @Test
    fun linesThatAreNotTripDataAreDroppedAndCounted() {
        // Each entry breaks exactly one rule. The faults, in order: not JSON, no acc_d, two-value
        // acc_d, no lat, no lon, no flags, fractional ts, string ts, unknown type, tag without a
        // tag field, a trailing space, and text after the object.
        val bad = listOf(
            "not json",
            """{"ts":2,"lat":null,"lon":null,"flags":0}""",
            """{"ts":3,"lat":null,"lon":null,"acc_d":[0.0,9.8],"flags":0}""",
            """{"ts":4,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}""",
            """{"ts":5,"lat":null,"acc_d":[0.0,0.1,9.8],"flags":0}""",
            """{"ts":6,"lat":null,"lon":null,"acc_d":[0.0,0.1,9.8]}""",
            """{"ts":7.0,"lat":null,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}""",
            """{"ts":"8","lat":null,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}""",
            """{"type":"note","ts":9,"tag":"POTHOLE"}""",
            """{"type":"tag","ts":10}""",
            """{"type":"tag","ts":11,"tag":"POTHOLE"} """,
            """{"ts":12,"lat":null,"lon":null,"acc_d":[0.0,0.1,9.8],"flags":0}{}""",
        )
        // The blank line before the tag is skipped without being counted, since the dropped count
        // equals bad.size.
        val f = file(member(sample(1), *bad.toTypedArray(), "", tag))
        assertEquals(GzipRepair.Result(2, 1, 1, bad.size.toLong(), wasClean = false, rewritten = true), GzipRepair.repair(f))
        assertEquals(listOf(sample(1), tag), texts(f))
    }

    @Test
    fun cleanMultiMemberFileIsLeftUntouched() {
        // The middle member has no lines at all, and the file still counts as clean.
        val f = file(member(sample(1), sample(2)), member(), member(tag, sample(3)))
        val bytes = f.readBytes()
        // Sets a known modification time so the test can prove that the clean path never writes to
        // the file.
        f.setLastModified(1_000_000_000_000L)
        var lines = 0
        // The callback runs for every line even when no rewrite is needed.
        assertEquals(GzipRepair.Result(4, 3, 1, 0, wasClean = true, rewritten = false), GzipRepair.repair(f) { lines++ })
        assertEquals(4, lines)
        assertArrayEquals(bytes, f.readBytes())
        assertEquals(1_000_000_000_000L, f.lastModified())
        assertFalse(File(f.parentFile, f.name + ".repair.tmp").exists())
    }
}
