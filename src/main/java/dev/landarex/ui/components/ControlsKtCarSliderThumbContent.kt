package dev.landarex.ui.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.requiredHeight
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import dev.landarex.ui.theme.CarDimens

/**
 * Thumb for [CarSlider]: the default slider thumb centred in a box of the touch-target height.
 */
internal class CarSliderThumbContent(
    private val dimens: CarDimens,
    private val interactions: MutableInteractionSource,
    private val enabled: Boolean,
) : @Composable (SliderState) -> Unit {

    @Composable
    override fun invoke(it: SliderState) {
        // requiredHeight overrides incoming constraints, so the box keeps the touch-target height
        // even when the slider offers less.
        Box(
            modifier = Modifier.requiredHeight(dimens.touchTarget),
            contentAlignment = Alignment.Center,
        ) {
            // Sharing the slider's interaction source lets the thumb react to press and drag.
            SliderDefaults.Thumb(
                interactionSource = interactions,
                enabled = enabled,
            )
        }
    }
}
