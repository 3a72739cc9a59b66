/*
 * Writes a two-frame GIF with the JDK's ImageIO writer and reads it back through GifDecoder. The
 * decoder hands out frames one at a time from next and returns null once they run out. It is
 * closed by try-with-resources.
 */
package dev.telvevik.theme.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GifDecoderTest {
    @TempDir
    Path dir;

    /**
     * A solid 6x4 image in one RGB colour, used as one frame of the test GIF.
     */
    static BufferedImage filled(int rgb) {
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb)); g.fillRect(0, 0, 6, 4);
        g.dispose();
        return image;
    }

    @Test
    void decodesEachFrameInOrder() throws IOException {
        Path file = dir.resolve("two.gif");
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            // A write sequence is needed to put more than one image into the same GIF.
            writer.prepareWriteSequence(null);
            writer.writeToSequence(new IIOImage(filled(0xFF0000), null, null), null);
            writer.writeToSequence(new IIOImage(filled(0x0000FF), null, null), null);
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        try (GifDecoder decoder = new GifDecoder(file)) {
            GifDecoder.Frame first = decoder.next(), second = decoder.next();
            // Pixel (3, 2) lies inside both frames; getRGB returns ARGB, so red reads as
            // 0xFFFF0000 and blue as 0xFF0000FF.
            assertEquals(0xFFFF0000, first.image().getRGB(3, 2));
            assertEquals(0xFF0000FF, second.image().getRGB(3, 2));
            // A third call finds no frame and returns null.
            assertNull(decoder.next());
        }
    }
}
