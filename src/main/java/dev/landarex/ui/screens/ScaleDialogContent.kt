/*
 * Shows the body of a scale-entry dialog: a number-keyboard text field and, below it, a caption
 * giving the allowed range for the chosen ScaleKind. The text lives in a MutableState that the
 * caller owns. Each keystroke is filtered before it is written back, so the state only ever holds
 * up to four digits.
 */
package dev.landarex.ui.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import dev.landarex.R
import dev.landarex.core.cluster.ScaleKind
import dev.landarex.ui.components.CarTextField
import dev.landarex.ui.theme.LocalCarColors
import dev.landarex.ui.theme.LocalCarType
import dev.landarex.ui.theme.Space

/**
 * The ColumnScope receiver means this can only be called inside a Column's content, which stacks
 * the field above the caption.
 */
@Composable
internal fun ColumnScope.ScaleDialogContent(
    kind: ScaleKind,
    typed: MutableState<String>,
) {
    val value = typed.value
    val typo = MaterialTheme.typography
    val colors = LocalCarColors.current
    // The change handler is remembered per typed state, so recompositions reuse it, and a new
    // state object gets a handler that writes to it.
    CarTextField(
        value = value,
        onValueChange = remember(typed) {
            { input: String ->
                // Keep only digits, at most four of them.
                val digitsOnly = input.filter(Char::isDigit).take(4)
                // Storing the filtered text means non-digits never reach the state; for example,
                // typing "12a345" leaves "1234".
                typed.value = digitsOnly
            }
        },
        label = stringResource(R.string.s_dash_scale_hint),
        modifier = Modifier.fillMaxWidth(),
        keyboardType = KeyboardType.Number,
        textStyle = typo.titleLarge,
        unit = scaleUnit(kind),
    )
    // The caption passes both ends of kind.range through scaleValue, but the field itself only
    // limits length, so a value outside that range can still be typed.
    Text(
        text = stringResource(
            R.string.s_dash_scale_range,
            scaleValue(kind, kind.range.first),
            scaleValue(kind, kind.range.last),
        ),
        style = LocalCarType.current.caption,
        color = colors.textSecondary,
        modifier = Modifier.padding(top = Space.tight),
    )
}
