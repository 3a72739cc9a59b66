/*
 * Checks that ButtonArtwork treats a design's cut polygons as outside the button, both in contains
 * and in the pixels of render. It also checks that labelSpan keeps the label clear of insets and
 * cuts. The CUT design's polygon covers the left quarter, in coordinates that run from 0 to 1.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.ThemePreset;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class ButtonArtworkTest {
    /** A classic 100x20 button with its left quarter cut away. */
    private static final StudioSettings.Design CUT = StudioSettings.Design.defaults().geometry(ButtonShape.CLASSIC, null,
            List.of(new StudioSettings.Polygon(List.of(new StudioSettings.Point(0, 0), new StudioSettings.Point(0.25, 0),
                    new StudioSettings.Point(0.25, 1), new StudioSettings.Point(0, 1)))));

    @Test
    void cutsAreOutsideInHitTestsAndPixels() {
        // On a 100x20 button, x 10 lies inside the cut quarter (0 to 25), x 60 lies inside the
        // button, and x 100 is on the right edge and counts as outside.
        assertFalse(ButtonArtwork.contains(CUT, ButtonShape.LEAF, 100, 20, 10, 10));
        assertTrue(ButtonArtwork.contains(CUT, ButtonShape.LEAF, 100, 20, 60, 10));
        assertFalse(ButtonArtwork.contains(CUT, ButtonShape.LEAF, 100, 20, 100, 10));
        BufferedImage image = ButtonArtwork.render(CUT, ButtonShape.LEAF, ThemePreset.MIDNIGHT.palette(), 100, 20, false,
                null, ThemePreset.MIDNIGHT, true);
        // The top byte of each pixel is alpha: 0 in the cut, 255 in the drawn button.
        assertEquals(0, image.getRGB(10, 10) >>> 24);
        assertEquals(255, image.getRGB(60, 10) >>> 24);
    }

    @Test
    void labelSpanAvoidsInsetsAndCuts() {
        assertArrayEquals(new int[] {2, 98}, ButtonArtwork.labelSpan(StudioSettings.Design.defaults(), ButtonShape.CLASSIC, 100, 20));
        // The 2-pixel inset gives a span of 2 to 98; the cut ends at 25, so the span starts at 27.
        assertArrayEquals(new int[] {27, 98}, ButtonArtwork.labelSpan(CUT, ButtonShape.LEAF, 100, 20));
    }
}
