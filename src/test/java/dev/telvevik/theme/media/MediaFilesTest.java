/*
 * Tests the checks and storage of MediaFiles.importAsset, and how MediaSession reads decoder
 * frames and builds the video decoder command. Hand-made GIF headers and PPM bytes give exact
 * sizes and pixels without needing an image library. rejected runs an import that must fail and
 * returns its message.
 */
package dev.telvevik.theme.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MediaFilesTest {
    @TempDir
    Path dir;

    String rejected(Path file, boolean animation) {
        // Every import goes to the store folder inside the temporary directory; with animation
        // false, the file is checked as a button image.
        return assertThrows(IOException.class, () -> MediaFiles.importAsset(file, dir.resolve("store"), animation)).getMessage();
    }

    @Test
    void importRejectsWrongFilesAndStoresEachContentOnce() throws IOException {
        Path gif = dir.resolve("wide.gif"), copy = dir.resolve("copy.gif");
        // A GIF header whose screen is 3000 x 1: too wide.
        Files.write(gif, new byte[] {'G', 'I', 'F', '8', '9', 'a', (byte) 0xB8, 0x0B, 1, 0, 0, 0});
        assertEquals("Image dimensions must be between 1 and 2048 pixels.", rejected(gif, true));
        // The same GIF fails on its type instead when it is imported as a button image.
        assertEquals("Button images must be PNG or JPEG.", rejected(gif, false));
        // A file that does not exist gets the missing-or-too-large message.
        assertEquals("Asset is missing or too large.", rejected(dir.resolve("gone.png"), true));
        // A 2x2 screen passes the header checks.
        Files.write(gif, new byte[] {'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, 0, 0});
        Files.copy(gif, copy);
        String name = MediaFiles.importAsset(gif, dir.resolve("store"), true);
        assertEquals(name, MediaFiles.importAsset(copy, dir.resolve("store"), true));
        // Importing the same bytes twice returns the same name and leaves only one file in the
        // store.
        assertEquals(List.of(dir.resolve("store").resolve(name)), Files.list(dir.resolve("store")).toList());
    }

    @Test
    void readsDecoderFramesAndRejectsBadOnes() throws IOException {
        // A binary PPM header for one pixel with a maximum value of 255, followed by three bytes
        // of red, green and blue.
        byte[] frame = "P6 1 1 255\n".getBytes(StandardCharsets.US_ASCII);
        var in = new ByteArrayInputStream(concat(frame, new byte[] {(byte) 200, 10, 20}));
        // The bytes 200, 10 and 20 are 0xC8, 0x0A and 0x14, and they are read back as opaque ARGB.
        assertEquals(0xFFC80A14, MediaSession.readPpm(in).getRGB(0, 0));
        // At the end of the stream readPpm returns null rather than throwing.
        assertNull(MediaSession.readPpm(in));
        assertEquals("Decoder frame exceeds 1080p.", assertThrows(IOException.class, () ->
                MediaSession.readPpm(new ByteArrayInputStream("P6 1921 2 255\n".getBytes(StandardCharsets.US_ASCII)))).getMessage());
        // A header without its pixel bytes throws.
        assertThrows(IOException.class, () -> MediaSession.readPpm(new ByteArrayInputStream(frame)));
        String command = String.join(" ", MediaSession.videoCommand(Path.of("v.mp4"), "ffmpeg", 120, 2160));
        // When asked for 120 fps and 2160, the command holds 60 fps and a scale bounded by 1920 by
        // 1080.
        assertTrue(command.contains("fps=60,scale=w='min(iw,1920)':h='min(ih,1080)'"), command);
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] all = new byte[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
