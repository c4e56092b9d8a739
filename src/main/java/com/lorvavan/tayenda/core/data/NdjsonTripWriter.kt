package com.lorvavan.tayenda.core.data

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.zip.GZIPOutputStream
import kotlin.text.Charsets

/**
 * Writes trip rows to the on-disk NDJSON+gzip trip file. Each `open()` appends a new gzip
 * member to the file and first repairs any torn tail from a prior crash, so new writes never
 * chain onto invalid gzip bytes.
 *
 * Durability model:
 * - `flush(sync = true)` drains the buffered writers and syncs the FileOutputStream's FD.
 * - Process death mid-write can corrupt only the current gzip member; the next open() repairs
 *   the tail.
 * - If `close()` is interrupted, the final partial block may be lost.
 */
class NdjsonTripWriter(private val dataFile: File) {

    private var writer: BufferedWriter? = null
    private var fileOut: FileOutputStream? = null

    fun isOpen(): Boolean = writer != null

    fun getDataFile(): File = dataFile

    fun getFileSizeBytes(): Long = if (dataFile.exists()) dataFile.length() else 0L

    /**
     * Opens the writer, first repairing an existing non-empty file. Returns the
     * [GzipRepair.Result] (or null if the file was missing or empty). [onExistingLine] is passed
     * to the repair for the lines already in the file.
     */
    fun open(onExistingLine: ((GzipRepair.Line) -> Unit)? = null): GzipRepair.Result? {
        check(writer == null) { "Writer already open" }
        dataFile.parentFile?.mkdirs()
        // Repair runs only for an existing, non-empty file; a missing or zero-length file gets no
        // repair and open() returns null.
        val repairResult = if (dataFile.exists() && dataFile.length() > 0L) {
            GzipRepair.repair(dataFile, onExistingLine)
        } else null

        // syncFlush = true: flush() pushes all pending compressed data through to the file.
        val out = FileOutputStream(dataFile, /* append = */ true)
        try {
            // 16 KiB deflater buffer. Sync flushing lets rows flushed so far be decoded before the
            // gzip trailer is written.
            val gzip = GZIPOutputStream(out, 16 * 1024, /* syncFlush = */ true)
            // Nothing reaches the gzip stream until this 64 KiB buffer fills or flush() is called.
            writer = BufferedWriter(OutputStreamWriter(gzip, Charsets.UTF_8), 64 * 1024)
            // Assigned only after the whole chain is built, so isOpen() stays false when
            // construction fails.
            fileOut = out
        } catch (t: Throwable) {
            // Don't leak the file stream if the writer chain couldn't be built.
            out.close()
            throw t
        }
        return repairResult
    }

    /** Append a line. Caller is expected to have already JSON-encoded the row. */
    fun writeLine(line: String) {
        val w = writer ?: throw IllegalStateException("Writer not open")
        w.write(line)
        // Each row ends with a newline, giving one JSON row per line.
        w.write('\n'.code)
    }

    /**
     * Drain every buffered byte into the file. When [sync] is true, also fsync the FD;
     * a failing fsync is ignored.
     */
    @Throws(IOException::class)
    fun flush(sync: Boolean = false) {
        val w = writer ?: return
        w.flush()
        if (sync) {
            // Syncs after w.flush() so the descriptor holds everything written so far.
            runCatching { fileOut?.fd?.sync() }
        }
    }

    /** Flush, fsync the FD, finish the gzip stream and close. Does nothing if not open. */
    @Throws(IOException::class)
    fun close() {
        val w = writer ?: return
        val out = fileOut
        try {
            w.flush()

            // Closing the writer finishes the deflater and writes the gzip trailer.
            runCatching { out?.fd?.sync() }
            w.close()
        } catch (t: Throwable) {
            runCatching { out?.close() }
            // State is cleared even on failure so a later open() passes its check.
            writer = null
            fileOut = null
            throw t
        }
        // Closing the stream again after w.close() is harmless because runCatching absorbs any
        // error.
        runCatching { out?.close() }
        writer = null
        fileOut = null
    }

    /** Test helper: release open streams without finalizing the gzip stream. */
    internal fun abandonForTest() {
        // Leaves the current gzip member without a trailer. The next open() repairs that tail.
        runCatching { fileOut?.close() }
        writer = null
        fileOut = null
    }
}
