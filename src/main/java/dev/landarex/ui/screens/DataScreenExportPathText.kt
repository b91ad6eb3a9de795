/*
 * Column content that shows the path of exportDirectory(context) in small, muted text, so the
 * location where export files are written is visible on screen.
 */
package dev.landarex.ui.screens

import android.content.Context

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class DataScreenExportPathText(private val context: Context) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text(
            text = exportDirectory(context).getPath(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}
