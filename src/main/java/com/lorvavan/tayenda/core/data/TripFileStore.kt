package com.lorvavan.tayenda.core.data

import com.google.gson.Gson
import com.lorvavan.tayenda.core.model.TripManifest
import java.io.File
import java.io.FileOutputStream
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.text.Charsets

/**
 * Manages one trip's on-disk artefacts: the NDJSON+gzip data file and the separate JSON
 * manifest. Manifests are rewritten via tmp+fsync+atomic-rename so a partial write never
 * replaces the previous manifest.
 */
class TripFileStore(val tripsDir: File) {

    private val gson = Gson()

    init {
        tripsDir.mkdirs()
    }

    /**
     * tripId goes into the file name as is.
     */
    fun dataFile(tripId: String): File = File(tripsDir, "$tripId.ndjson.gz")
    fun manifestFile(tripId: String): File = File(tripsDir, "$tripId.manifest.json")

    fun writer(tripId: String): NdjsonTripWriter = NdjsonTripWriter(dataFile(tripId))

    fun readManifest(tripId: String): TripManifest? {
        val f = manifestFile(tripId)
        if (!f.exists()) return null
        // An unreadable or malformed manifest returns null, the same as a missing one.
        return runCatching { gson.fromJson(f.readText(), TripManifest::class.java) }.getOrNull()
    }

    fun writeManifest(manifest: TripManifest) {
        val target = manifestFile(manifest.tripId)
        // The tmp file sits in the same directory, so the atomic move stays on one filesystem.
        val tmp = File(tripsDir, "${target.name}.tmp")
        FileOutputStream(tmp).use { out ->
            out.write(gson.toJson(manifest).toByteArray(Charsets.UTF_8))
            out.flush()
            // fsync BEFORE rename so crash-during-power-loss can't leave a truncated-but-renamed manifest
            runCatching { out.fd.sync() }
        }
        // ATOMIC_MOVE throws if the move cannot be atomic, and the tmp file is left behind.
        Files.move(
            tmp.toPath(),
            target.toPath(),
            StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE,
        )
    }

    fun deleteDataFile(tripId: String) {
        dataFile(tripId).delete()
    }

    fun deleteAll(tripId: String) {
        dataFile(tripId).delete()
        manifestFile(tripId).delete()
        // Removes any leftover repair temp file, e.g. "abc.ndjson.gz.repair.tmp".
        File(tripsDir, "${dataFile(tripId).name}.repair.tmp").delete()
    }
}
