/*
 * Hashes a file with SHA-256 by streaming it through a 64 KiB buffer, so memory stays fixed for
 * any file size, then renders the digest as lowercase hex.
 */
package com.lorvavan.tayenda.core.util

import java.io.File
import java.security.MessageDigest

/** File checksums. */
object ChecksumUtil {
    /** SHA-256 of the file as a lowercase hex string (64 characters). */
    fun sha256(file: File): String {
        val digest = MessageDigest.getInstance("SHA-256")
        file.inputStream().buffered(65_536).use { input ->
            val buffer = ByteArray(65_536)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                // Only the first read bytes are fresh; the rest of the buffer may still hold the
                // previous pass.
                digest.update(buffer, 0, read)
            }
        }
        // %02x pads each byte to two digits, so 32 digest bytes give 64 characters.
        return digest.digest().joinToString(separator = "") { byte -> "%02x".format(byte) }
    }
}
