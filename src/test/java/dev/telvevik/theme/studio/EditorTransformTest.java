/*
 * Checks that EditorTransform.inverse maps a screen point back through a turn, a mirror and the
 * hover lift to the widget point it came from, within 1e-9.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class EditorTransformTest {
    @Test
    void inverseUndoesTurnFlipAndLift() {
        EditorTransform turned = EditorTransform.of(0, 0, 90, false, true, StudioSettings.Hover.LIFT, 1, 0, 100, true);
        // Widget point (10, 5) mirrors to (10, -5), turns to (5, 10) and lifts 4 pixels to (5, 6).
        EditorTransform.XY back = turned.inverse(5, 6);
        assertEquals(10, back.x(), 1e-9);
        assertEquals(5, back.y(), 1e-9);
    }
}
