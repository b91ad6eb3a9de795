package dev.landarex.ui.components;

import androidx.compose.runtime.State;

/** A State that always holds the same value. */
final class ConstantState implements State<Float> {
    private final float value;

    /**
     * Fixed at construction; every read returns the same number.
     */
    public ConstantState(float value) {
        this.value = value;
    }

    @Override
    public Float getValue() {
        return value;
    }
}
