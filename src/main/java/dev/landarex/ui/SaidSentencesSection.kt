/*
 * Writes each record from a self-test report's said() list as one body-medium text line.
 */
package dev.landarex.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import dev.landarex.core.helper.SelfTestReport
import dev.landarex.ui.text.saidAsSentence

private class SaidSentencesSection(private val report: SelfTestReport) {

    /**
     * As an extension on ColumnScope, this can only be invoked inside a Column, where the lines
     * stack vertically.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        // An empty said() list renders nothing.
        report.said().forEach { record ->
            Text(saidAsSentence(record), style = MaterialTheme.typography.bodyMedium)
        }
    }
}
