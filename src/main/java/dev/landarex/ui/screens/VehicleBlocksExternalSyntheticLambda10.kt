/*
 * Holds every argument of one system card call so that call can be rerun later. On each invoke,
 * the composer and changed mask arrive as untyped values, are cast, and are forwarded with the
 * captured fields to restartSystemCard.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// Recomposes the system card with the arguments it was first called with.
class VehicleBlocksExternalSyntheticLambda10(
    val title: String,
    val icon: ImageVector,
    val modifier: Modifier,
    val accent: Color,
    val hints: Hints?,
    val hintKey: String?,
    val hintText: String?,
    val content: @Composable ColumnScope.() -> Unit,
    val flags: Int,
    val flags1: Int
) : Function2<Any?, Any?, Any?> {
    override fun invoke(composerArg: Any?, changedArg: Any?): Any? {
        // The casts assume the caller passes a Composer and an Int. Any other value throws
        // ClassCastException instead of being skipped.
        val composer = composerArg as Composer
        val changed = changedArg as Int
        // The captured flags pair stays the same on every invoke; only the changed argument
        // differs between calls.
        val changedFlags = flags
        val changedFlags1 = flags1
        return restartSystemCard(
            title,
            icon,
            modifier,
            accent,
            hints,
            hintKey,
            hintText,
            content,
            changedFlags,
            changedFlags1,
            composer,
            changed
        )
    }
}
