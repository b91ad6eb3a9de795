package dev.landarex.car

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns

import dev.landarex.core.cars.CarCatalogue
import dev.landarex.core.cars.CarEntry

import java.io.File

import kotlin.math.max

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Holds which car is shown and where it came from, surviving restarts ([SharedPreferences]). The
 * detected family is resolved once at construction; [chosen] is the override, or null when the
 * user asked to auto-detect. The optional photo is a 2D artwork used instead of the 3D model.
 */
class CarChoiceStore(
    private val context: Context,
) {
    private val properties: SystemProperties = SystemProperties.Reflective
    private val sdk = Build.VERSION.SDK_INT

    private val prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * Computed once from the listed properties. Later property changes are not picked up until the
     * store is rebuilt.
     */
    val suggestion = CarCatalogue.suggest(
        properties.read(PROPERTIES),
        sdk,
    )

    private val storedId = prefs.getString(KEY_ID, null)

    private val _car = MutableStateFlow(CarCatalogue.resolve(storedId, suggestion))
    val car: StateFlow<CarEntry?> = _car.asStateFlow()

    private val _chosen = MutableStateFlow(CarCatalogue.byId(storedId))
    val chosen: StateFlow<CarEntry?> = _chosen.asStateFlow()

    // The active photo as an app-readable file:// URI (null = show the 3D model).
    private val _photo = MutableStateFlow(prefs.getString(KEY_PHOTO, null)?.let(Uri::parse))
    val photoUri: StateFlow<Uri?> = _photo.asStateFlow()

    // The source picture's display name, for the settings row ("holiday.png"); survives
    // restarts with the photo so the row can always name what is loaded.
    private val _photoName = MutableStateFlow(prefs.getString(KEY_PHOTO_NAME, null))
    val photoName: StateFlow<String?> = _photoName.asStateFlow()

    fun choose(entry: CarEntry) {
        // apply() writes to disk in the background, while the flows update at once.
        prefs.edit().putString(KEY_ID, entry.id).apply()
        _chosen.value = entry
        _car.value = entry
    }

    /**
     * Decodes (does not persist) a photo off the picker's grant: subsampled to [MAX_EDGE_PX]
     * so multi-megapixel originals never reach the one fixed surface, and EXIF-uprighted —
     * the disk copy carries no EXIF, so an unrotated portrait shot would otherwise render
     * sideways. Null = the bytes are not a decodable image.
     */
    fun loadPhoto(uri: Uri): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        try {
            // The first pass only reads dimensions and allocates no pixels. The stream is used up,
            // so the real decode opens the URI again.
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        } catch (e: Throwable) {
            return null
        }
        val longestEdge = max(bounds.outWidth, bounds.outHeight)
        // BitmapFactory reports -1 for both edges when the bytes aren't an image, and the edges
        // stay 0 when no stream opened; either way there is nothing to decode.
        if (longestEdge <= 0) return null
        val decoded = try {
            val opts = BitmapFactory.Options().apply {
                // Smallest power of two that brings the longest edge within the cap.
                inSampleSize = generateSequence(1) { it * 2 }.first { longestEdge / it <= MAX_EDGE_PX }
            }
            context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, opts) }
        } catch (e: Throwable) {
            null
        }
        return decoded?.let { upright(uri, it) }
    }

    /** Deletes the saved copy and returns this car to the 3D model. */
    fun removePhoto() {
        _photo.value?.let { if (it.scheme == ContentResolver.SCHEME_CONTENT) releaseGrant(it) }
        // Deleting a file that doesn't exist just returns false, so removing when no photo is set
        // is harmless.
        File(context.filesDir, PHOTO_FILE).delete()
        prefs.edit().remove(KEY_PHOTO).remove(KEY_PHOTO_NAME).apply()
        _photo.value = null
        _photoName.value = null
    }

    /**
     * Copies the picked image to private storage (downsampled and uprighted; sandboxed, gone
     * with uninstall), persists the path, and shows it in place of the model. Returns false
     * when the file cannot be read as an image — the current photo, if any, stays untouched.
     * A previously shown content:// grant is released: we hold our own copy.
     */
    fun setPhoto(uri: Uri): Boolean {
        // Decode before touching anything, so a non-image leaves the current photo in place.
        val bitmap = loadPhoto(uri) ?: return false
        // The source's name for the settings row, read off the grant while we still hold it.
        val name = displayName(uri)
        // Render to a part file and swap on success: a failed or torn encode (full disk,
        // short write) must leave the CURRENT photo rendering, not a truncated jpg.
        val part = File(context.filesDir, "$PHOTO_FILE.part")
        val encoded = runCatching {
            // compress reports failure as false, and any stream exception is folded into the same
            // false.
            part.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        }.getOrDefault(false)
        // Rename swaps the finished file over the old one in a single step. If the encode or the
        // swap fails, the part file is deleted and the shown photo, prefs and flows stay as they
        // were.
        if (!encoded || !part.renameTo(File(context.filesDir, PHOTO_FILE))) {
            part.delete()
            return false
        }
        _photo.value?.let { if (it.scheme == ContentResolver.SCHEME_CONTENT) releaseGrant(it) }
        // A fresh version per pick: the file path is stable, so the URI must change for a
        // replaced photo to display.
        val shown = Uri.fromFile(File(context.filesDir, PHOTO_FILE))
            .buildUpon()
            .appendQueryParameter(VERSION, System.currentTimeMillis().toString())
            .build()
        prefs.edit().putString(KEY_PHOTO, shown.toString()).putString(KEY_PHOTO_NAME, name).apply()
        _photo.value = shown
        _photoName.value = name
        return true
    }

    // What the picker named the file ("holiday.png"), as the provider reports it.
    // Null = nothing readable, and the row says so.
    private fun displayName(uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0)?.takeIf(String::isNotBlank) else null
            }
    }.getOrNull()

    // Rotates the decoded bitmap to match the EXIF orientation; a degraded photo (metadata
    // without the tag, transpose variants) renders unrotated rather than failing.
    private fun upright(uri: Uri, bitmap: Bitmap): Bitmap {
        // This opens the URI a third time. A missing or unreadable tag counts as NORMAL.
        val orientation = runCatching {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL,
                )
            }
        }.getOrNull() ?: ExifInterface.ORIENTATION_NORMAL
        return runCatching {
            val matrix = Matrix().apply {
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 -> postRotate(QUARTER)
                    ExifInterface.ORIENTATION_ROTATE_180 -> postRotate(HALF)
                    ExifInterface.ORIENTATION_ROTATE_270 -> postRotate(THREE_QUARTERS)
                    ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> postScale(-1f, 1f)
                    ExifInterface.ORIENTATION_FLIP_VERTICAL -> postScale(1f, -1f)
                    else -> return bitmap
                }
            }
            Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        }.getOrDefault(bitmap)
    }

    // Transient picker grants pile up (and can be revoked out from under us); release the
    // ones we no longer show. SecurityException = never held one — also fine to ignore.
    private fun releaseGrant(uri: Uri) {
        runCatching {
            context.contentResolver.releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private companion object {
        const val FILE = "car_choice"
        const val KEY_ID = "chosen_id"
        const val KEY_PHOTO = "photo_uri"
        const val KEY_PHOTO_NAME = "photo_name"
        const val PHOTO_FILE = "car_photo.jpg"
        const val JPEG_QUALITY = 90

        // Cap on the longest edge of a loaded photo, in pixels.
        const val MAX_EDGE_PX = 1024

        // Cache-buster appended to the shown URI so a replaced photo actually displays.
        const val VERSION = "v"

        // EXIF rotation angles for Matrix.postRotate.
        const val QUARTER = 90f

        const val HALF = 180f
        const val THREE_QUARTERS = 270f

        val PROPERTIES = listOf(
            "ro.build.car.type",
            "ro.build.car.series",
            "persist.sys.byd.default_name",
            "ro.product.model",
        )
    }
}
