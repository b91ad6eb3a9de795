package dev.landarex.trips

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.util.Xml
import dev.landarex.core.text.Say
import dev.landarex.core.text.say
import dev.landarex.core.text.verbatim
import dev.landarex.core.text.Wording
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.xmlpull.v1.XmlPullParser

/**
 * Writes and reads whole-history backups.
 *
 * A backup is a ZIP of a [BackupManifest], the history database, the preference files listed in
 * [BACKED_UP_PREFERENCES] and, when present, the session bookmark sidecar. A passphrase wraps that
 * ZIP in an AES-GCM layer keyed with PBKDF2; without one it is written in the open.
 */
class BackupService(
    private val context: Context,
    private val database: HistoryDatabase,
    private val appVersion: String,
) {

    /**
     * Build a backup and write it to [out].
     *
     * @param passphrase when non-null the payload is encrypted with it; otherwise it is written
     *   unencrypted.
     * @throws IOException when the database cannot be flushed to its main file. A backup is a whole
     *   history, so this refuses rather than silently leaving the most recent trips in the WAL.
     */
    fun export(out: OutputStream, passphrase: CharArray? = null) {
        // Runs before anything touches out, so a refused checkpoint leaves the destination empty,
        // with not even the salt and IV written.
        checkpointOrFail()
        val sink = if (passphrase != null) {
            encryptingStream(out, passphrase)
        } else {
            out
        }
        // Closing the ZIP also closes the sink; for a CipherOutputStream that close is what
        // finishes GCM and appends the tag, so an unclosed export cannot be restored.
        ZipOutputStream(sink).use { zip ->
            zip.putNextEntry(ZipEntry(ENTRY_MANIFEST))
            zip.write(
                // 2 is the history schema version this build writes.
                BackupManifest(
                    appVersion,
                    2,
                    System.currentTimeMillis(),
                ).encode().encodeToByteArray(),
            )
            zip.closeEntry()

            zip.putNextEntry(ZipEntry(ENTRY_DATABASE))
            // Read straight from the main file, which holds every trip only because the checkpoint
            // above emptied the WAL.
            databaseFile().inputStream().use { it.copyTo(zip) }
            zip.closeEntry()

            for (name in BACKED_UP_PREFERENCES) {
                val file = preferenceFile(name)
                // A missing preference file is left out; restore still clears that preference, so
                // it comes back empty.
                if (!file.exists()) continue
                zip.putNextEntry(ZipEntry(ENTRY_PREFS_PREFIX + name + ".xml"))
                file.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }

            val bookmarks = File(context.filesDir, "session-bookmarks/session-bookmarks.txt")
            // Optional; an archive without it leaves the device's bookmarks untouched on restore.
            if (bookmarks.exists()) {
                zip.putNextEntry(ZipEntry(ENTRY_BOOKMARKS))
                bookmarks.inputStream().use { it.copyTo(zip) }
                zip.closeEntry()
            }
        }
    }

    /**
     * Read a backup from [input] and, when every integrity check passes, replace the current
     * history with it.
     *
     * Nothing about the picked file is trusted. Each ZIP entry is size-capped as it is written,
     * total uncompressed size and entry count are capped, the database is opened read-only and
     * its own `integrity_check` is run, and every recognized preference file is parsed before any
     * of it replaces anything. The current database is only closed and swapped once all of that
     * has passed.
     *
     * @param passphrase when non-null the archive is decrypted with it first.
     * @return an explicit [RestoreOutcome] for every rejected archive; an archive that cannot be
     *   read as a ZIP still throws.
     */
    fun restore(input: InputStream, passphrase: CharArray? = null): RestoreOutcome {
        // Cleared first so no file from an earlier restore can be matched as an entry of this one.
        val staging = File(context.cacheDir, "restore-staging").apply {
            deleteRecursively()
            mkdirs()
        }
        // The whole archive is decrypted to disk first, so a wrong passphrase is reported before
        // any entry is examined.
        val source = if (passphrase != null) {
            try {
                decryptToFile(input, passphrase, staging)
            } catch (wrong: AEADBadTagException) {
                return RestoreOutcome.WrongPassphrase
            } catch (ex: Throwable) {
                // CipherInputStream hands a failed tag check on wrapped in an IOException.
                if (ex.cause is AEADBadTagException) return RestoreOutcome.WrongPassphrase
                // A null or blank message becomes the generic no-detail wording.
                val detail: Say = ex.message?.takeUnless { it.isBlank() }?.let(::verbatim)
                    ?: say(Wording.NO_DETAIL_GIVEN)
                return RestoreOutcome.Rejected(say(Wording.RESTORE_ARCHIVE_UNREADABLE, detail))
            }
        } else {
            input
        }
        try {
            var manifest: BackupManifest? = null
            var dbFile: File? = null
            var bookmarks: File? = null
            val prefs = HashMap<String, File>()

            ZipInputStream(source).use { zip ->
                var entryCount = 0
                var totalBytes = 0L
                while (true) {
                    val entry = zip.nextEntry ?: break
                    entryCount++
                    if (entryCount > MAX_ENTRIES) {
                        return RestoreOutcome.Rejected(say(Wording.RESTORE_TOO_MANY_ENTRIES))
                    }
                    // Directory entries are counted above before being skipped, so they still use
                    // up MAX_ENTRIES.
                    if (entry.isDirectory) continue
                    // Slashes are flattened, so every entry is staged directly inside the staging
                    // directory; names are then matched against the known entry names.
                    val name = entry.name
                    if (name.contains("..") || name.startsWith("/")) {
                        return RestoreOutcome.Rejected(say(Wording.RESTORE_UNSAFE_ENTRY, verbatim(name)))
                    }
                    // Duplicate or colliding flattened names overwrite the same staged file, so
                    // the last such entry wins. A rejected entry's partial file is removed by the
                    // finally.
                    val written = copyBounded(zip, File(staging, name.replace('/', '_')), MAX_ENTRY_BYTES)
                        ?: return RestoreOutcome.Rejected(say(Wording.RESTORE_ENTRY_TOO_LARGE, verbatim(name)))
                    // Example: two entries of exactly 512 MiB total exactly 1 GiB and pass; one
                    // more byte is rejected.
                    totalBytes += written
                    if (totalBytes > MAX_TOTAL_BYTES) {
                        return RestoreOutcome.Rejected(say(Wording.RESTORE_ARCHIVE_TOO_LARGE))
                    }
                    val staged = File(staging, name.replace('/', '_'))
                    when {
                        name == ENTRY_MANIFEST -> manifest = BackupManifest.parse(staged.readText())
                        name == ENTRY_DATABASE -> dbFile = staged
                        name == ENTRY_BOOKMARKS -> bookmarks = staged
                        name.startsWith(ENTRY_PREFS_PREFIX) -> prefs[name.removePrefix(ENTRY_PREFS_PREFIX)] = staged
                    }
                }
            }

            // Required, and its schema version is checked before the database, since a healthy
            // SQLite file alone proves nothing about its schema.
            val meta = manifest ?: return RestoreOutcome.Rejected(say(Wording.RESTORE_NO_MANIFEST))
            // 2 is the newest history schema version this build can read.
            if (meta.schemaVersion > 2) {
                return RestoreOutcome.Rejected(
                    say(Wording.RESTORE_NEWER_SCHEMA,
                        verbatim(meta.schemaVersion.toString()),
                        verbatim("2"),
                    ),
                )
            }
            val candidate = dbFile
                ?: return RestoreOutcome.Rejected(say(Wording.RESTORE_NO_DATABASE))
            if (!isHealthyDatabase(candidate)) {
                return RestoreOutcome.Rejected(say(Wording.RESTORE_DATABASE_UNHEALTHY))
            }
            // Every staged preference file must parse, even names that replacePreferences will
            // later ignore.
            for ((name, file) in prefs) {
                if (!looksLikePreferences(file)) {
                    return RestoreOutcome.Rejected(say(Wording.RESTORE_PREFS_UNPARSEABLE, verbatim(name)))
                }
            }

            // Every check has passed. Only now is anything in the live app replaced.
            database.close()
            val live = databaseFile()
            val incoming = File(live.parentFile, live.name + ".incoming")
            // Staged in the live directory because staging sits under cacheDir; the rename below
            // needs both files side by side.
            candidate.copyTo(incoming, overwrite = true)
            // Same directory, so this is a rename rather than a copy: the live file is either the
            // old one or the new one, never half of each.
            if (!incoming.renameTo(live)) {
                // The live file is left as it was; only the incoming copy is removed.
                incoming.delete()
                return RestoreOutcome.Rejected(say(Wording.RESTORE_SWAP_FAILED))
            }
            runCatching {
                // The old log and shared-memory index belong to the replaced file. A failure here
                // is only logged because the new database is already in place.
                listOf("-wal", "-shm").forEach { File(live.parentFile, live.name + it).delete() }
            }.onFailure { error ->
                Log.w(TAG, "could not drop stale sidecars after restore", error)
            }

            // Runs only after the database swap succeeded.
            runCatching {
                replacePreferences(prefs)
            }.onFailure { error ->
                // Logged and carried on: the imported trips must survive a preference failure.
                Log.w(TAG, "could not restore preferences", error)
            }
            bookmarks?.let {
                runCatching {
                    File(context.filesDir, "session-bookmarks/session-bookmarks.txt").run {
                        parentFile?.mkdirs()
                        it.copyTo(this, overwrite = true)
                    }
                }.onFailure { error -> Log.w(TAG, "could not restore session bookmarks", error) }
            }
            // Returned even when preferences or bookmarks failed; those failures are only logged.
            return RestoreOutcome.Restored(meta)
        } finally {
            // Runs on every path, including early returns and exceptions; a failed delete is
            // ignored.
            runCatching { staging.deleteRecursively() }
        }
    }

    // --- local storage --------------------------------------------------------------------

    /** The history database file, by its on-disk name (`landarex-history.db`). */
    private fun databaseFile(): File = context.getDatabasePath("landarex-history.db")

    private fun preferenceFile(name: String): File =
        File(context.dataDir, "shared_prefs/$name.xml")

    /**
     * Checkpoints the history WAL, and fails the backup when it cannot do so completely.
     *
     * `PRAGMA wal_checkpoint(TRUNCATE)` does not throw when a live writer blocks it. It returns a
     * row instead, whose first column (`busy`) is 1. Ignoring that row would leave the newest trips
     * in the WAL sidecar and produce an archive that is quietly a few trips short.
     *
     * A blocked checkpoint is retried a few times. If the WAL still cannot be folded into the main
     * file the export is refused rather than shipped incomplete.
     */
    private fun checkpointOrFail() {
        // Worst case sleeps 5 x 200 ms = 1 s, since the sleep also follows the last failed
        // attempt, before the IOException.
        repeat(CHECKPOINT_ATTEMPTS) { attempt ->
            val busy = database.writableDatabase
                .rawQuery("PRAGMA wal_checkpoint(TRUNCATE)", null)
                .use { if (it.moveToFirst()) it.getInt(0) else 1 }
            if (busy == 0) return
            Log.w(TAG, "checkpoint blocked by a writer (attempt ${attempt + 1})")
            Thread.sleep(CHECKPOINT_RETRY_MILLIS)
        }
        throw IOException(
            "could not fold the write-ahead log into the database; " +
                "refusing to write a backup that would silently be stale",
        )
    }

    /** Copy [stream] into [target]; returns the byte count, or null once it exceeds [limit]. */
    private fun copyBounded(stream: InputStream, target: File, limit: Long): Long? {
        target.parentFile?.mkdirs()
        var written = 0L
        target.outputStream().use { out ->
            val buffer = ByteArray(BUFFER_BYTES)
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                written += read
                // Checked before writing, so the file never holds more than limit bytes; an entry
                // of exactly limit bytes is accepted.
                if (written > limit) return null
                out.write(buffer, 0, read)
            }
        }
        return written
    }

    // --- passphrase sealing ----------------------------------------------------------------

    private fun encryptingStream(stream: OutputStream, passphrase: CharArray): OutputStream {
        // Fresh salt and IV for every export; GCM must never reuse an IV with the same key.
        val salt = ByteArray(SALT_BYTES).also { SecureRandom().nextBytes(it) }
        val iv = ByteArray(IV_BYTES).also { SecureRandom().nextBytes(it) }
        // Layout: 16-byte salt, 12-byte IV, then ciphertext ending in the 16-byte tag.
        // decryptToFile reads the same order.
        stream.write(salt)
        stream.write(iv)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
        return CipherOutputStream(stream, cipher)
    }

    /** Unseal [stream] into a plaintext file in [staging] and return it open for reading. */
    private fun decryptToFile(stream: InputStream, passphrase: CharArray, staging: File): InputStream {
        val salt = ByteArray(SALT_BYTES)
        BackupKt.readFully(stream, salt)
        val iv = ByteArray(IV_BYTES)
        BackupKt.readFully(stream, iv)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(passphrase, salt), GCMParameterSpec(TAG_BITS, iv))
        val plain = File(staging, "plain.zip")
        // Draining to EOF is what makes AEADBadTagException surface here, before anything reads the plaintext.
        CipherInputStream(stream, cipher).use { input -> plain.outputStream().use { input.copyTo(it) } }
        // Empty plaintext is reported the same way as a failed tag, so restore answers
        // WrongPassphrase.
        if (plain.length() == 0L) {
            throw AEADBadTagException("authentication tag did not verify")
        }
        return plain.inputStream()
    }

    private fun deriveKey(passphrase: CharArray, salt: ByteArray): SecretKeySpec {
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val encoded = factory.generateSecret(PBEKeySpec(passphrase, salt, PBKDF2_ROUNDS, KEY_BITS)).encoded
        return SecretKeySpec(encoded, "AES")
    }

    // --- validation -------------------------------------------------------------------------

    /**
     * Open [file] read-only and ask SQLite whether its structure is sound.
     *
     * Not enough on its own -- a foreign file can be a perfectly healthy SQLite database with an
     * entirely different schema -- which is why the caller checks the manifest schema version
     * first.
     */
    private fun isHealthyDatabase(file: File): Boolean = runCatching {
        // Read-only so the check cannot alter the staged file.
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("PRAGMA integrity_check", null).use { cursor ->
                cursor.moveToFirst() && cursor.getString(0) == "ok"
            }
        }
    }.getOrDefault(false)

    private fun looksLikePreferences(file: File): Boolean = runCatching {
        val parser = Xml.newPullParser()
        // A null encoding lets the parser detect it. This proves well-formed XML only, not a
        // preference map.
        file.inputStream().use { stream ->
            parser.setInput(stream, null)
            while (parser.next() != XmlPullParser.END_DOCUMENT) { /* drained */ }
            true
        }
    }.getOrDefault(false)

    /**
     * Clear the backed-up preference files, then put the restored ones in place. Restored files
     * whose name is not in [BACKED_UP_PREFERENCES] are ignored.
     */
    private fun replacePreferences(prefs: Map<String, File>) {
        for (name in BACKED_UP_PREFERENCES) {
            // Every backed-up preference is cleared, so one absent from the archive ends up empty.
            // commit writes synchronously, before the files are copied over.
            context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit()
        }
        for ((name, file) in prefs) {
            // Map keys still carry the .xml suffix from the entry name.
            val preferenceName = name.removeSuffix(".xml")
            if (preferenceName !in BACKED_UP_PREFERENCES) continue
            val target = preferenceFile(preferenceName).apply { parentFile?.mkdirs() }
            file.copyTo(target, overwrite = true)
        }
    }

    companion object {
        /** ZIP entry names. A reader matches on these and never on anything else in the archive. */
        const val ENTRY_MANIFEST = "manifest.txt"
        /**
         * Restore matches these exact names; renaming one makes older archives lose that entry.
         */
        const val ENTRY_DATABASE = "database/history.db"
        const val ENTRY_PREFS_PREFIX = "prefs/"
        const val ENTRY_BOOKMARKS = "sidecar/session-bookmarks.txt"

        /** The preference files a backup carries, by preference name. */
        val BACKED_UP_PREFERENCES = setOf(
            "landarex.lastknown",
            "landarex.carhealth",
        )

        /**
         * Export and restore must agree on these; changing any of them makes existing encrypted
         * archives unreadable.
         */
        const val KEY_BITS = 256
        const val SALT_BYTES = 16
        const val IV_BYTES = 12 // the NIST-recommended GCM nonce length
        const val TAG_BITS = 128
        const val PBKDF2_ROUNDS = 120_000
        const val TRANSFORMATION = "AES/GCM/NoPadding"

        // Bounds that keep a hostile archive from exhausting the device.
        const val MAX_TOTAL_BYTES = 1024L * 1024L * 1024L
        /**
         * Half the total cap, so one oversized entry cannot use up the whole budget.
         */
        const val MAX_ENTRY_BYTES = 512L * 1024L * 1024L
        const val MAX_ENTRIES = 64
        const val BUFFER_BYTES = 64 * 1024

        /** Log tag. */
        const val TAG = "TripsBackup"

        /** Checkpoint attempts and the delay between them before a blocked backup is refused. */
        const val CHECKPOINT_ATTEMPTS = 5
        const val CHECKPOINT_RETRY_MILLIS = 200L
    }
}
