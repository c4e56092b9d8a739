package com.lorvavan.tayenda.core.data

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.BufferedWriter
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.io.StringReader
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.zip.CRC32
import java.util.zip.DataFormatException
import java.util.zip.GZIPOutputStream
import java.util.zip.Inflater

/**
 * Repairs `.ndjson.gz` trip files that have been truncated or damaged on disk,
 * keeping every intact line.
 *
 * A file may consist of several gzip members, each holding complete JSON lines.
 * Damage in the middle of the file makes a plain decompression stop at that point,
 * so the intact members after it would be lost.
 *
 * [scan] walks every [verified][verifiedMemberStarts] member, inflates it
 * independently of the rest of the file, and keeps the lines that still parse with
 * integral `ts`. [repair] writes the kept lines into a fresh single-member `.gz`,
 * which replaces the original only when [scan] found the original not clean.
 */
object GzipRepair {

    private const val BUF = 64 * 1024
    private const val MAX_LINE_BYTES = 1024 * 1024

    /** One kept line: the exact source bytes and its parsed form. */
    class Line(val text: String, val json: JsonObject) {
        /**
         * parseLine keeps a line with type only when it is "tag", so every other kept line is a
         * sample.
         */
        val isTag: Boolean get() = json.get("type")?.let { it.isJsonPrimitive && it.asString == "tag" } == true
    }

    /** Outcome of [scan]; [clean] decides whether [repair] rewrites the file. */
    class ScanResult(val clean: Boolean, val dropped: Long)

    /** Outcome of [repair]. */
    data class Result(
        val keptLines: Long,
        val sampleLines: Long,
        val tagLines: Long,
        val droppedLines: Long,
        val wasClean: Boolean,
        val rewritten: Boolean
    )

    /**
     * Compacts [file] in place. The intact lines stream into a temp file which atomically
     * replaces [file] when [scan] found the original not clean; a clean [file] is left
     * untouched and the temp file is deleted. [onLine] receives each kept line.
     */
    fun repair(file: File, onLine: ((Line) -> Unit)? = null): Result {
        /**
         * The temp file sits beside file so ATOMIC_MOVE is a rename within one file system;
         * ATOMIC_MOVE fails across file systems.
         */
        val tmp = File(file.parentFile, file.name + ".repair.tmp")
        var keptLines = 0L
        var sampleLines = 0L
        var tagLines = 0L

        /**
         * The temp file is written even for a clean source and deleted afterwards.
         */
        val result = try {
            FileOutputStream(tmp).use { fos ->
                // Closing the writer, also when scan throws, finishes the gzip trailer into fos and
                // ends the deflater.
                BufferedWriter(OutputStreamWriter(GZIPOutputStream(fos, 16384), Charsets.UTF_8), BUF).use { writer ->
                    val scan = scan(file) { line ->
                        writer.write(line.text)
                        writer.write('\n'.code)
                        keptLines++
                        if (line.isTag) tagLines++ else sampleLines++
                        onLine?.invoke(line)
                    }
                    writer.flush()
                    scan
                }
            }
        } catch (e: Exception) {
            tmp.delete() // a partial temp file is of no use
            throw e
        }

        return if (result.clean) {
            tmp.delete() // same content as file
            Result(keptLines, sampleLines, tagLines, result.dropped, wasClean = true, rewritten = false)
        } else {
            syncFile(tmp) // the rename must not become durable before the contents it points at
            Files.move(
                tmp.toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE
            )
            Result(keptLines, sampleLines, tagLines, result.dropped, wasClean = false, rewritten = true)
        }
    }

    /**
     * Streams the intact lines of [file] into [onLine] and reports whether the file is
     * [clean][ScanResult.clean]: a verified member at offset 0 and then one after the
     * other, contiguous through every byte, every member `finished` and
     * trailer-correct, no partial or dropped lines.
     */
    fun scan(file: File, onLine: (Line) -> Unit): ScanResult {
        val splitter = LineSplitter(onLine)
        var clean = true

        RandomAccessFile(file, "r").use { raf ->
            val size = raf.length()
            val starts = verifiedMemberStarts(raf, size)
            // An empty file has no starts and stays clean; any non-empty file must begin with a
            // verified member.
            if (size > 0 && starts.firstOrNull() != 0L) clean = false
            var pos = 0L
            for (idx in starts.indices) {
                val start = starts[idx]
                if (start < pos) continue // a false magic inside already consumed compressed data
                // Bytes between the previous member's end and this start are unaccounted for.
                if (start > pos) clean = false
                // Capping inflation at the next verified start stops a damaged member from
                // decoding into the member after it.
                val end = if (idx + 1 < starts.size) starts[idx + 1] else size

                val headerLen = headerLength(raf, start, size)
                splitter.beginMember()
                val member = inflateMember(raf, start + headerLen, end) { buf, n ->
                    splitter.accept(buf, n)
                    true
                }
                // An unterminated final line in any member makes the file dirty.
                if (splitter.endMember()) clean = false
                val trailer = start + headerLen + member.consumed
                pos = if (member.finished && trailerOk(raf, trailer, size, member)) {
                    // The gzip trailer is 8 bytes, CRC-32 then size, and the next member must
                    // start exactly after it for the file to stay clean.
                    trailer + 8
                } else {
                    clean = false
                    end // keep what this member yielded up to the break
                }
            }
            if (pos < size) clean = false // trailing bytes not covered by any member
        }

        // Lines that fail parseLine or run too long make the file dirty even when every member is
        // intact.
        if (splitter.dropped > 0) clean = false
        return ScanResult(clean, splitter.dropped)
    }

    /**
     * Every offset in [raf] where a gzip member plausibly starts: the magic bytes at a
     * position whose DEFLATE payload inflates to a first line that parses, or to an
     * empty member that finishes with a correct trailer.
     */
    private fun verifiedMemberStarts(raf: RandomAccessFile, size: Long): List<Long> {
        val starts = ArrayList<Long>()
        val buf = ByteArray(BUF)
        var base = 0L
        while (base < size) {
            raf.seek(base)
            val n = raf.read(buf)
            if (n <= 0) break
            for (i in 0 until n) {
                if (buf[i] != 0x1F.toByte()) continue
                if (i + 2 < n) {
                    // Near the buffer end the remaining header bytes are left to probeMember.
                    if (buf[i + 1] != 0x8B.toByte() || buf[i + 2] != 0x08.toByte()) continue
                }
                val pos = base + i
                if (probeMember(raf, pos, size)) starts.add(pos)
            }
            // Each window is read afresh from base, and probeMember rereads from the file, so a
            // magic split across two windows is still probed.
            base += n
        }
        return starts
    }

    /** Does a member starting at [start] yield a parsable first line, or finish empty with a correct trailer? */
    private fun probeMember(raf: RandomAccessFile, start: Long, size: Long): Boolean {
        val headerLen = headerLength(raf, start, size)
        if (headerLen < 0) return false

        // Collects only the first line; inflation stops once it is complete or too long.
        val first = ByteArrayOutputStream()
        var lineOk: Boolean? = null
        val member = inflateMember(raf, start + headerLen, size) { buf, n ->
            val nl = buf.indexOfFirst(n) { it == NEWLINE }
            if (nl >= 0) {
                first.write(buf, 0, nl)
                lineOk = parseLine(first.toString(Charsets.UTF_8.name())) != null
                false
            } else {
                first.write(buf, 0, n)
                // A first line over the limit rejects this offset without inflating further.
                if (first.size() > MAX_LINE_BYTES) {
                    lineOk = false
                    false
                } else {
                    true
                }
            }
        }
        // A non-null lineOk means a newline or the size limit was reached, so the first line alone
        // decides, without checking the trailer.
        lineOk?.let { return it }
        // With no newline and no overflow, only an empty member counts, and only if it finishes
        // with a matching trailer, such as a gzip stream closed with nothing written.
        return member.finished && member.size == 0L &&
                trailerOk(raf, start + headerLen + member.consumed, size, member)
    }

    private fun ByteArray.indexOfFirst(n: Int, p: (Byte) -> Boolean): Int {
        for (i in 0 until n) if (p(this[i])) return i
        return -1
    }

    private class MemberResult(val finished: Boolean, val consumed: Long, val crc: Long, val size: Long)

    /**
     * Inflates one member's raw DEFLATE payload into [sink], keeping the CRC-32 and
     * uncompressed size of everything produced. [sink] returns false to stop early.
     * Ends at [limit], the member's end, or a decode error.
     */
    private fun inflateMember(
        raf: RandomAccessFile, start: Long, limit: Long, sink: (ByteArray, Int) -> Boolean
    ): MemberResult {
        val inflater = Inflater(true) // raw: the gzip container is handled here
        val crc = CRC32()
        var size = 0L
        try {
            var readPos = start
            val inBuf = ByteArray(BUF)
            val outBuf = ByteArray(BUF)
            while (!inflater.finished()) {
                if (inflater.needsInput()) {
                    // minOf runs on Long before toInt, so a distant limit cannot overflow the Int;
                    // want is at most BUF.
                    val want = minOf(BUF.toLong(), limit - readPos).toInt()
                    // Reaching limit before the DEFLATE end leaves finished false, which marks the
                    // member damaged.
                    if (want <= 0) break
                    raf.seek(readPos)
                    val got = raf.read(inBuf, 0, want)
                    if (got <= 0) break
                    readPos += got
                    inflater.setInput(inBuf, 0, got)
                }
                val n: Int
                try {
                    n = inflater.inflate(outBuf)
                } catch (_: DataFormatException) {
                    break // corruption inside the member: keep what came before it
                }
                if (n > 0) {
                    crc.update(outBuf, 0, n)
                    size += n
                    if (!sink(outBuf, n)) break
                } else if (inflater.needsDictionary()) {
                    break
                }
            }
            // bytesRead counts only the compressed bytes the inflater consumed, not unread input
            // left in inBuf, so start plus it is where the 8-byte trailer begins even when the
            // last read ran past it.
            return MemberResult(inflater.finished(), inflater.bytesRead, crc.value, size)
        } finally {
            inflater.end()
        }
    }

    /** The member's CRC-32 and size-mod-2^32, little-endian, immediately after its payload. */
    private fun trailerOk(raf: RandomAccessFile, trailerPos: Long, size: Long, member: MemberResult): Boolean =
        trailerPos + 8 <= size &&
                readIntLE(raf, trailerPos) == member.crc.toInt() &&
                readIntLE(raf, trailerPos + 4) == (member.size and 0xFFFFFFFFL).toInt()

    /** The member's header length (10 bytes plus the optional fields a writer may set), or -1. */
    private fun headerLength(raf: RandomAccessFile, pos: Long, size: Long): Int {
        if (pos + 10 > size) return -1
        raf.seek(pos)
        val hdr = ByteArray(10)
        raf.readFully(hdr)
        // Rechecked here because verifiedMemberStarts passes offsets near a buffer end without
        // checking bytes 1 and 2.
        if (hdr[0] != 0x1F.toByte() || hdr[1] != 0x8B.toByte() || hdr[2] != 0x08.toByte()) return -1
        val flg = hdr[3].toInt() and 0xFF
        if ((flg and 0xE0) != 0) return -1 // reserved bits must be zero
        var end = pos + 10
        if (flg and 0x04 != 0) { // FEXTRA
            if (end + 2 > size) return -1
            raf.seek(end)
            val lo = raf.read(); val hi = raf.read()
            if (lo < 0 || hi < 0) return -1
            // XLEN is little-endian and does not include its own 2 bytes.
            end += 2 + (hi shl 8 or lo)
        }
        if (flg and 0x08 != 0) end = skipZeroTerminated(raf, end, size) ?: return -1 // FNAME
        if (flg and 0x10 != 0) end = skipZeroTerminated(raf, end, size) ?: return -1 // FCOMMENT
        if (flg and 0x02 != 0) end += 2 // FHCRC
        // Catches FEXTRA or FHCRC running past the end of the file.
        if (end > size) return -1
        return (end - pos).toInt()
    }

    private fun skipZeroTerminated(raf: RandomAccessFile, from: Long, size: Long): Long? {
        if (from >= size) return null
        raf.seek(from)
        var p = from
        while (p < size) {
            val b = raf.read()
            if (b < 0) return null
            p++
            if (b == 0) return p
        }
        return null
    }

    private fun readIntLE(raf: RandomAccessFile, pos: Long): Int {
        raf.seek(pos)
        val b0 = raf.read(); val b1 = raf.read(); val b2 = raf.read(); val b3 = raf.read()
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0) return -1
        return b0 or (b1 shl 8) or (b2 shl 16) or (b3 shl 24)
    }

    private fun syncFile(f: File) {
        // Append mode opens the file without truncating it. A failed sync is ignored and the move
        // still happens.
        runCatching { FileOutputStream(f, true).use { it.fd.sync() } }
    }

    /**
     * Splits inflated bytes into lines, dropping three things and counting each:
     * a partial line at a member end, a line longer than [MAX_LINE_BYTES] (discarded
     * while streaming, so memory stays bounded), and a line that [parseLine] rejects.
     */
    private class LineSplitter(private val onLine: (Line) -> Unit) {
        private var buf = ByteArray(4096)
        private var len = 0
        private var discarding = false
        var dropped = 0L
            private set

        fun beginMember() {
            // Reset per member, so a fragment never joins with the start of the next member.
            len = 0
            discarding = false
        }

        /** Closes the member's final fragment; an unterminated line counts as dropped. */
        fun endMember(): Boolean {
            val partial = len > 0 || discarding
            if (partial) dropped++
            len = 0
            discarding = false
            return partial
        }

        fun accept(bytes: ByteArray, n: Int) {
            var start = 0
            for (i in 0 until n) {
                if (bytes[i] == NEWLINE) {
                    append(bytes, start, i - start)
                    emit()
                    start = i + 1
                }
            }
            // The tail after the last newline stays in buf, so a line split across inflate chunks
            // is joined on the next call.
            append(bytes, start, n - start)
        }

        private fun append(bytes: ByteArray, off: Int, count: Int) {
            if (discarding || count == 0) return
            // A line of exactly MAX_LINE_BYTES is still kept. Once over, the buffered prefix is
            // thrown away too, and the rest up to the next newline is skipped.
            if (len + count > MAX_LINE_BYTES) {
                discarding = true
                len = 0
                return
            }
            // Growth never passes MAX_LINE_BYTES because the check above returns first.
            if (len + count > buf.size) buf = buf.copyOf(maxOf(buf.size * 2, len + count))
            System.arraycopy(bytes, off, buf, len, count)
            len += count
        }

        private fun emit() {
            if (discarding) {
                dropped++
                discarding = false
                len = 0
                return
            }
            // Blank lines, e.g. from "\n\n", are skipped without counting as dropped.
            if (len == 0) return
            val text = String(buf, 0, len, Charsets.UTF_8)
            len = 0
            val parsed = parseLine(text)
            if (parsed == null) dropped++ else onLine(Line(text, parsed))
        }
    }

    /**
     * Parses one data line: a single JSON object with integral `ts` that is either a
     * tag (`type` "tag" with a string `tag`) or a sample (`acc_d` of three values plus
     * `flags`, `lat` and `lon`). Returns null for anything else.
     */
    internal fun parseLine(text: String): JsonObject? {
        // Cheap early reject; leading or trailing whitespace also rejects the line.
        if (!text.startsWith("{") || !text.endsWith("}")) return null
        val obj = try {
            val reader = JsonReader(StringReader(text))
            val el = elementAdapter.read(reader)
            // Any value after the object rejects the line, whether through this check or an
            // exception from the reader.
            if (reader.peek() != JsonToken.END_DOCUMENT) return null
            el?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        } catch (_: Exception) {
            return null
        }
        // ts must be written as an integer literal: 1700 passes, 1700.0 and 1.7e3 fail.
        if (!isInteger(obj.get("ts"))) return null
        // One of the shapes the format defines: a tag, or a sample's full field set.
        val type = obj.get("type")
        if (type != null) {
            // Any type other than "tag" rejects the line, so every kept line with a type is a tag.
            if (!(type.isJsonPrimitive && type.asString == "tag")) return null
            val tag = obj.get("tag")
            if (tag == null || !tag.isJsonPrimitive || !tag.asJsonPrimitive.isString) return null
        } else {
            val acc = obj.get("acc_d")
            if (acc == null || !acc.isJsonArray || acc.asJsonArray.size() != 3) return null
            if (!obj.has("flags") || !obj.has("lat") || !obj.has("lon")) return null
        }
        return obj
    }

    private fun isInteger(el: JsonElement?): Boolean =
        el != null && el.isJsonPrimitive && el.asJsonPrimitive.isNumber &&
                el.asString.matches(INTEGER)

    // One adapter shared by all lines, with a fresh reader per line.
    private val elementAdapter: TypeAdapter<JsonElement> = Gson().getAdapter(JsonElement::class.java)
    private val INTEGER = Regex("-?\\d+")
    private const val NEWLINE = '\n'.code.toByte()
}
