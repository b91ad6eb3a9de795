package dev.landarex.ui.screens.trips

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import dev.landarex.ui.theme.CarColors
import dev.landarex.ui.theme.CarIcons

internal class DetailHeaderDeleteIcon(private val colors: CarColors) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // With no content description, accessibility services skip the icon. It is tinted with the
        // same danger ink.
        Icon(CarIcons.delete, null, tint = ink(colors.danger))
    }
}
