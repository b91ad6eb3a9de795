package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Renders a fixed string as bodyLarge text and ignores the column scope it receives.
 */
private class DataScreenBodyLargeText(private val text: String) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Text(text = text, style = MaterialTheme.typography.bodyLarge)
    }
}
