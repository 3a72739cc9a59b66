/*
 * Checks that ImageComposer.compose draws a canvas's image layers in list order over its
 * background colour, with a later layer covering an earlier one and the mirror flag flipping it
 * left to right.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ImageComposerTest {
    /**
     * Builds an 8×8 image split into a left and a right four-pixel colour band, so a horizontal
     * mirror shows as the two colours trading sides.
     */
    static BufferedImage halves(int left, int right) {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(left)); g.fillRect(0, 0, 4, 8);
        g.setColor(new Color(right)); g.fillRect(4, 0, 4, 8);
        g.dispose();
        return image;
    }

    @Test
    void laterLayerIsPlacedMirroredOnTop() throws IOException {
        Map<String, BufferedImage> images = Map.of("file:a.png", halves(0xFF0000, 0xFF0000), "file:b.png", halves(0x00FF00, 0x0000FF));
        StudioSettings.Canvas canvas = new StudioSettings.Canvas(64, 64, 0x000000, List.of(
                StudioSettings.ImageLayer.full("file:a.png").place(0, 0, 1, 0.5, 0, 100, false, false),
                StudioSettings.ImageLayer.full("file:b.png").place(0.5, 0, 0.5, 1, 0, 100, true, false)));
        BufferedImage out = ImageComposer.compose(canvas, images::get);
        // On the 64×64 black canvas the asserts expect a in the top half and b in the right half:
        // (10,50) stays black, (40,10) shows b over a, and b's green-left, blue-right halves
        // appear as blue at x 40 and green at x 60.
        assertEquals(0xFFFF0000, out.getRGB(10, 10));
        assertEquals(0xFF000000, out.getRGB(10, 50));
        assertEquals(0xFF0000FF, out.getRGB(40, 10));
        assertEquals(0xFF00FF00, out.getRGB(60, 50));
    }
}
