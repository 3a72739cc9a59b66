/*
 * Round-trips a project through StudioFiles.exportPack and importPack and checks that the
 * referenced background image and click sound come back byte for byte in new folders. It also
 * checks that importPack refuses a zip entry whose path climbs out of its folder, and that
 * validate refuses a sound that is not Ogg. The ogg and png helpers build the smallest file bytes
 * these tests need.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.telvevik.theme.ThemeSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class StudioFilesTest {
    @TempDir
    Path dir;

    /** First Ogg page holding a Vorbis identification header. */
    public static byte[] ogg() {
        byte[] bytes = new byte[58];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 4);
        bytes[5] = 2;
        bytes[26] = 1;
        bytes[27] = 30;
        bytes[28] = 1;
        System.arraycopy("vorbis".getBytes(StandardCharsets.US_ASCII), 0, bytes, 29, 6);
        return bytes;
    }

    /**
     * Each call encodes a new blank 4×4 image, and the round-trip test compares two separate
     * calls, so it relies on the PNG encoder giving the same bytes for the same pixels.
     */
    static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "PNG", out);
        return out.toByteArray();
    }

    @Test
    void packCarriesProjectImageAndSound() throws IOException {
        Path backgrounds = Files.createDirectories(dir.resolve("bg")), sounds = Files.createDirectories(dir.resolve("snd"));
        Files.write(backgrounds.resolve("pic.png"), png());
        Files.write(sounds.resolve("click.ogg"), ogg());
        // Both references use the names of the files written above after the "file:" prefix, and
        // the import assertions read those same names back from the new folders.
        StudioSettings edits = StudioSettings.defaults()
                .withCanvas(StudioSettings.Canvas.defaults().layers(List.of(StudioSettings.ImageLayer.full("file:pic.png"))))
                .withDesign("title", "Play#1", StudioSettings.Design.defaults()
                        .layout(0.5, 0.25, 120, 20, 15, true, false, 80, 2).interaction("file:click.ogg", null));
        StudioProject project = new StudioProject("Shared", ThemeSettings.defaults(), edits);
        Path zip = dir.resolve("share.zip");
        StudioFiles.exportPack(zip, project, backgrounds, sounds);

        // The test never creates these folders, so importPack has to create them before writing
        // the carried files.
        Path otherImages = dir.resolve("in/bg"), otherSounds = dir.resolve("in/snd");
        // Comparing whole projects checks that the name, theme settings and edits all survive the
        // zip unchanged.
        assertEquals(project, StudioFiles.importPack(zip, otherImages, otherSounds));
        assertArrayEquals(png(), Files.readAllBytes(otherImages.resolve("pic.png")));
        assertArrayEquals(ogg(), Files.readAllBytes(otherSounds.resolve("click.ogg")));
    }

    @Test
    void entryLeavingItsFolderIsRejected() throws IOException {
        Path zip = dir.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("project.json"));
            out.write(StudioStore.json(new StudioProject("P", ThemeSettings.defaults(), StudioSettings.defaults()))
                    .getBytes(StandardCharsets.UTF_8));
            // The name starts in backgrounds/ but its .. segment leads to the zip root, outside
            // that folder.
            out.putNextEntry(new ZipEntry("backgrounds/../evil.png"));
            out.write(png());
        }
        Path backgrounds = dir.resolve("in/bg");
        assertThrows(IOException.class, () -> StudioFiles.importPack(zip, backgrounds, dir.resolve("in/snd")));
        // No in folder afterwards means the failed import left nothing behind.
        assertFalse(Files.exists(dir.resolve("in")));
    }

    @Test
    void nonOggSoundIsRejected() {
        byte[] wave = "RIFF\0\0\0\0WAVEfmt data padding...".getBytes(StandardCharsets.US_ASCII);
        assertThrows(IOException.class, () -> StudioFiles.validate(wave, true));
    }
}
