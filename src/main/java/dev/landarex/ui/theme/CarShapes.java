/*
 * Defines the app's rounded-corner shapes as one singleton, ordered from tightest to roundest:
 * chip 12, input 14, button 16, card 20 and sheet 28. The static block sets each shape once, and
 * the getters return the same shared instances on every call.
 */
package dev.landarex.ui.theme;

import androidx.compose.foundation.shape.RoundedCornerShape;
import androidx.compose.foundation.shape.RoundedCornerShapeKt;

public final class CarShapes {
    public static final int $stable = 0;
    private static final RoundedCornerShape button;
    private static final RoundedCornerShape card;
    private static final RoundedCornerShape chip;
    private static final RoundedCornerShape input;
    /**
     * INSTANCE is created before the static block assigns the shapes, which works because the
     * constructor is empty and reads none of them.
     */
    public static final CarShapes INSTANCE = new CarShapes();
    private static final RoundedCornerShape sheet;

    static {
        // Each call gives all four corners the same radius. Keep the ascending order when adding a
        // size, so that larger surfaces stay rounder.
        chip = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12);
        input = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(14);
        button = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(16);
        card = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(20);
        sheet = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(28);
    }

    private CarShapes() {
    }

    public final RoundedCornerShape getButton() {
        return button;
    }

    public final RoundedCornerShape getCard() {
        return card;
    }

    public final RoundedCornerShape getChip() {
        return chip;
    }

    public final RoundedCornerShape getInput() {
        return input;
    }

    public final RoundedCornerShape getSheet() {
        return sheet;
    }
}
