/*
 * Drives the running game client through its theme screen to import still images, GIFs and APNGs
 * into the background folder, checks what gets stored, then checks playback by sampling rendered
 * frames. Test files go into one temp directory shared by the whole class: still and gif draw
 * solid 8×6 frames with ImageIO, and apng runs an external ffmpeg. importBy opens the Scene page,
 * imports one way and waits through shown for the new file name. The before set, taken when each
 * test instance is built, lets shown and cleanUp tell new files from ones already there. Decoder
 * tests change the saved FFmpeg path and put the plain value back at the end.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeScreen;

import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Media import through the asset picker and the Scene page, and animated backgrounds. */
class MediaTest {
    /**
     * Static, so every test and the static file helpers share one temp directory for the whole
     * class.
     */
    @TempDir
    static Path dir;
    /**
     * Snapshot of the background folder taken when the instance is created, which JUnit does once
     * per test by default; any file outside it counts as imported by the test.
     */
    private final Set<String> before = new HashSet<>(BackgroundImages.files());

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void cleanUp() throws Exception {
        // Deletes only files that appeared during the test, leaving ones that were already in the
        // folder.
        for (String name : BackgroundImages.files())
            if (!before.contains(name)) Files.delete(BackgroundImages.folder().resolve(name));
        BackgroundImages.clear();
    }

    /**
     * Solid 8×6 RGB image of one colour; every generated still and GIF frame uses it, so any
     * sampled pixel shows that colour.
     */
    static BufferedImage filled(int rgb) {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 8, 6);
        g.dispose();
        return image;
    }

    static Path still(String name, int rgb) throws Exception {
        Path file = dir.resolve(name);
        // The format follows the extension: a .png name gives PNG and anything else JPEG, so
        // "0.jpg" is written as a lossy JPEG.
        ImageIO.write(filled(rgb), name.endsWith(".png") ? "png" : "jpg", file.toFile());
        return file;
    }

    static Path gif(String name, int... colours) throws Exception {
        Path file = dir.resolve(name);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
            writer.setOutput(out);
            // Each colour becomes one GIF frame in order, so gif("p.gif", 0xFF0000, 0x0000FF) is a
            // red frame then a blue one; dispose runs even if writing fails.
            writer.prepareWriteSequence(null);
            for (int rgb : colours) writer.writeToSequence(new IIOImage(filled(rgb), null, null), null);
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return file;
    }

    /** A red then blue APNG made by FFmpeg; tenths sets how long each colour shows. */
    static Path apng(String name, int tenths) throws Exception {
        Path file = dir.resolve(name);
        // tenths lands after "d=0.", so it must be a single digit: 3 gives 0.3 s per colour, while
        // 12 would give 0.12 s.
        String colour = "color=%s:s=8x6:d=0." + tenths;
        // Two lavfi colour sources are joined red then blue, -plays 0 asks for endless looping,
        // and inheritIO sends ffmpeg's errors to the test output.
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", colour.formatted("red"), "-f", "lavfi",
                "-i", colour.formatted("blue"), "-filter_complex", "[0][1]concat=n=2:v=1", "-plays", "0", "-f", "apng", file.toString())
                .inheritIO().start();
        // A non-zero exit fails the test before any import uses the file.
        assertEquals(0, p.waitFor());
        return file;
    }

    /** Runs frames until a file not in the folder before shows in a widget of the open screen, and returns its name. */
    String shown() {
        // One-element array so the lambda can record the last widget text it checked; once the
        // wait ends that text is the matching name.
        String[] found = new String[1];
        Game.until(() -> {
            List<String> now = BackgroundImages.files();
            return Game.widgets(Game.screen()).anyMatch(w -> {
                String text = w.getMessage().getString();
                found[0] = text;
                // A match needs the text to be a file in the folder now and absent from the
                // snapshot, so labels equal to an older file name are ignored.
                return now.contains(text) && !before.contains(text);
            });
        });
        return found[0];
    }

    static void typeInto(String label, String text) {
        EditBox box = (EditBox) Game.widget(label);
        // Clicks inside the box to focus it, then deletes from the end until it is empty, so an
        // earlier path is replaced rather than appended to.
        Game.click(box.getX() + 4, box.getY() + 10);
        Game.key(GLFW.GLFW_KEY_END);
        while (!box.getValue().isEmpty()) Game.key(GLFW.GLFW_KEY_BACKSPACE);
        Game.type(text);
    }

    /** Imports the file the given way and returns the stored name. */
    String importBy(int way, Path file) {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.backgrounds");
        // way 0 types the path into the picker, way 1 drops the file onto the picker, and way 2
        // drops it straight onto the Scene page with no picker.
        if (way < 2) {
            Game.press("Import / choose media...");
            if (way == 0) {
                typeInto("Full file path", file.toString());
                Game.press("Import file");
            } else {
                Game.drop(file);
            }
            String name = shown();
            // Use selected applies the picked file; the way 2 path needs no such step.
            Game.press("Use selected");
            return name;
        }
        Game.drop(file);
        return shown();
    }

    @Test
    void importsThroughPickerAndScene() throws Exception {
        // Runs the same four imports once per way; the PNG colour, the second GIF frame and the
        // APNG length vary with way, so each pass writes different files.
        for (int way = 0; way < 3; way++) {
            Path png = still(way + ".png", 0x336600 + way), jpeg = still(way + ".jpg", 0xFF8000);
            Path gif = gif(way + ".gif", 0xFF0000, way), apng = apng(way + "a.png", way + 2);
            String name = importBy(way, png);
            // A PNG is stored byte for byte.
            assertArrayEquals(Files.readAllBytes(png), Files.readAllBytes(BackgroundImages.folder().resolve(name)));
            name = importBy(way, jpeg);
            assertTrue(name.endsWith(".png"), name);
            // A JPEG is re-encoded as PNG; the mask keeps the top four bits of red and green and
            // drops blue, so a decoded pixel such as 0xFE7F02 gives 0xF07000 and passes.
            assertEquals(0xF07000, ImageIO.read(BackgroundImages.folder().resolve(name).toFile()).getRGB(4, 3) & 0xF0F000);
            name = importBy(way, gif);
            assertTrue(name.endsWith(".gif"), name);
            assertArrayEquals(Files.readAllBytes(gif), Files.readAllBytes(BackgroundImages.folder().resolve(name)));
            name = importBy(way, apng);
            // An APNG given a .png name is stored unchanged under an .apng extension.
            assertTrue(name.endsWith(".apng"), name);
            assertArrayEquals(Files.readAllBytes(apng), Files.readAllBytes(BackgroundImages.folder().resolve(name)));
            assertInstanceOf(ThemeScreen.class, Game.screen());
            // The last import, the APNG, is the theme's current custom background while the theme
            // screen stays open.
            assertEquals(name, dev.telvevik.client.ThemeManager.current().background().customFile());
            Game.press("gui.cancel");
        }
    }

    /** Whether the middle left of the Scene page's sample shows mostly red, then mostly blue. */
    static void plays() {
        // Waits for red to beat blue by more than 60, then for blue to beat red, which only
        // happens if the animation advances; 0xFF0000 gives red 255 against blue 0.
        Game.until(() -> { int c = sample(); return (c >> 16 & 255) > (c & 255) + 60; });
        Game.until(() -> { int c = sample(); return (c & 255) > (c >> 16 & 255) + 60; });
    }

    static int sample() {
        BufferedImage frame = Game.frame();
        int width = Game.screen().width;
        // Turns the GUI point (width − 184, 120) into frame pixels by the frame-to-GUI width
        // ratio: with a GUI width of 320 and a 640-pixel frame it reads (272, 240).
        return frame.getRGB((width - 196 + 12) * frame.getWidth() / width, 120 * frame.getWidth() / width);
    }

    @Test
    void gifPlaysAndPauses() throws Exception {
        // A two-frame red then blue GIF dropped on the Scene page.
        importBy(2, gif("p.gif", 0xFF0000, 0x0000FF));
        plays();
        // After this press the frame sequence must hold still: it is read after one frame and
        // again 300 ms later, and both reads must match.
        Game.press("ON");
        Thread.sleep(100);
        Game.frame();
        long shown = BackgroundMedia.frameSequence();
        Thread.sleep(300);
        Game.frame();
        assertEquals(shown, BackgroundMedia.frameSequence());
        Game.press("gui.cancel");
    }

    static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // Reads the field from whatever screen is open, so owner must declare it and that
            // screen must be showing; any reflective failure fails the test.
            return field.get(Game.screen());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static String status(Class<?> owner, String name) {
        // The status may be a Component or a String; null falls through to the cast and comes back
        // as null, which is why missingDecoderShowsItsMessage wraps it in String.valueOf.
        return field(owner, name) instanceof Component c ? c.getString() : (String) field(owner, name);
    }

    /** The picker's status line once its import has finished. */
    static String imported() {
        // Imports run while busy is true, so the status is read only after it clears.
        Game.until(() -> !(Boolean) field(AssetPickerScreen.class, "busy"));
        return status(AssetPickerScreen.class, "status");
    }

    @Test
    void wrongDropsAndFilesShowTheirMessage() throws Exception {
        Path a = still("m.png", 1), b = still("n.png", 2), text = dir.resolve("t.txt"), junk = dir.resolve("j.png");
        Files.writeString(text, "plain words");
        Files.writeString(junk, "not an image at all");
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.drop(a);
        // Dropping a file before the Scene page is open is refused with a hint.
        assertEquals("Open the Scene tab to import a background.", status(ThemeScreen.class, "statusMessage"));
        Game.press("telvevik.page.backgrounds");
        // Two files at once are refused on the Scene page, and with different wording in the
        // picker below.
        Game.drop(a, b);
        assertEquals("Drop one media file at a time.", status(ThemeScreen.class, "statusMessage"));
        Game.press("Import / choose media...");
        typeInto("Full file path", a.toString());
        Game.press("Import file");
        assertEquals("Imported m.png. Choose Use selected to apply.", imported());
        Game.drop(a, b);
        assertEquals("Drop one file at a time.", status(AssetPickerScreen.class, "status"));
        typeInto("Full file path", text.toString());
        Game.press("Import file");
        // A text file gets this message, while junk bytes under a .png name get the list of
        // accepted formats.
        assertEquals("Drop an image, GIF or video.", imported());
        typeInto("Full file path", junk.toString());
        Game.press("Import file");
        assertEquals("Choose a PNG, JPEG, GIF, APNG, MP4, MOV, WebM or MKV file.", imported());
        Game.press("Cancel");
        Game.press("gui.cancel");
    }

    static String ffmpeg() {
        // First PATH entry holding an executable named ffmpeg; orElseThrow fails the test if no
        // entry has one.
        return Stream.of(System.getenv("PATH").split(File.pathSeparator)).map(p -> Path.of(p, "ffmpeg"))
                .filter(Files::isExecutable).findFirst().orElseThrow().toString();
    }

    static void saveDecoder(String path) {
        // Types the path into the FFmpeg settings dialog, saves it and closes the dialog with
        // Done.
        Game.press("FFmpeg settings...");
        typeInto("FFmpeg executable", path);
        Game.press("Save decoder path");
        Game.press("Done");
    }

    @Test
    void apngPlaysThroughSavedDecoder() throws Exception {
        importBy(2, apng("q.png", 3));
        saveDecoder(ffmpeg());
        // The saved path is written under the ffmpeg key of the settings file.
        assertEquals(ffmpeg(), JsonParser.parseString(Files.readString(MediaSettings.file())).getAsJsonObject().get("ffmpeg").getAsString());
        plays();
        // Puts the plain ffmpeg value back so later tests see the same setting.
        saveDecoder("ffmpeg");
        Game.press("gui.cancel");
    }

    @Test
    void missingDecoderShowsItsMessage() throws Exception {
        importBy(2, apng("r.png", 3));
        // A path to a file that does not exist in the temp directory; playback then reports the
        // FFmpeg message on the theme screen.
        saveDecoder(dir.resolve("none").toString());
        Game.until(() -> String.valueOf(status(ThemeScreen.class, "statusMessage")).startsWith("Video/APNG playback needs FFmpeg."));
        saveDecoder("ffmpeg");
        Game.press("gui.cancel");
    }

    @Test
    void decoderPathRules() throws Exception {
        String saved = MediaSettings.executable();
        // A tab followed by an argument is refused with an IOException, and the previous setting
        // is kept.
        IOException error = assertThrows(IOException.class, () -> MediaSettings.save("ffmpeg\t-i x"));
        assertEquals("Enter the FFmpeg executable path without command arguments.", error.getMessage());
        assertEquals(saved, MediaSettings.executable());
        // A blank value falls back to "ffmpeg", and the settings file then holds only that key.
        MediaSettings.save("  ");
        assertEquals("ffmpeg", MediaSettings.executable());
        assertEquals("{\"ffmpeg\":\"ffmpeg\"}", JsonParser.parseString(Files.readString(MediaSettings.file())).toString());
    }
}
