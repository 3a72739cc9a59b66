/*
 * Drives the background image studio through the game harness as a player would: each test opens
 * the theme screen, goes through Advanced to the studio, adds layers, then clicks, drags and types
 * on the canvas. Edits are read back through layer, which takes them from the open StudioPage's
 * session project. The second test ends by merging the layers and checking the PNG that is
 * written. Tests share one started game, so cleanup after each one cancels any open studio session
 * and returns to a fresh title screen.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.studio.StudioSettings;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The background image studio's pages, merged into the custom background. */
class StudioImagesTest {
    /**
     * Receives the source image written for the drop, in a fresh folder for each test.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void cancel() {
        // Cancelling discards the session's unsaved edits so they do not carry into the next test;
        // the instanceof check skips screens that are not studio pages.
        if (Game.screen() instanceof StudioPage page) page.session().cancel();
        Game.open(new TitleScreen());
    }

    /** The layer button names the layer that is selected. */
    @Test
    void layerButtonFollowsTheSelection() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Background image studio");
        Game.press("Add image");
        Game.press("Add image");
        // The second layer is selected after it is added; the button cycles back to the first.
        Game.widget("Layer 2");
        // Pressing the button moves the selection to the other layer, so its label changes to
        // Layer 1.
        Game.press("Layer 2");
        Game.widget("Layer 1");
        var area = ((StudioImagesScreen) Game.screen()).canvasArea();
        // Clicking the middle of the canvas selects a layer again, and the first widget labelled
        // Layer should then read Layer 2.
        Game.click(area.x() + area.width() / 2.0, area.y() + area.height() / 2.0);
        assertEquals("Layer 2", Game.widgets(Game.screen())
                .filter(w -> w.getMessage().getString().startsWith("Layer ")).findFirst().orElseThrow()
                .getMessage().getString());
    }

    @Test
    void layersComposeCropAndMergeIntoBackground() throws Exception {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Background image studio");
        Game.press("Add image");
        BufferedImage red = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Fills all 64 pixels of the 8x8 image; index i maps to column i % 8 and row i / 8.
        for (int i = 0; i < 64; i++) red.setRGB(i % 8, i / 8, 0xFF0000);
        ImageIO.write(red, "png", dir.resolve("red.png").toFile());
        Game.drop(dir.resolve("red.png"));
        // The layer's source, minus its first five characters, names the copy kept in the
        // background folder, which the finally block deletes.
        String file = layer(1).source().substring(5);
        var area = ((StudioImagesScreen) Game.screen()).canvasArea();
        double midX = area.x() + area.width() / 2.0, midY = area.y() + area.height() / 2.0;
        // Dragging from the canvas centre to its right edge moves the layer by half the canvas
        // width, so its x becomes 0.5.
        Game.drag(midX, midY, area.x() + area.width(), midY);
        assertEquals(0.5, layer(1).x(), 0.01);
        // With Shift held, dragging half the canvas width to the left resizes the layer instead of
        // moving it, so its width becomes 0.5.
        withKey(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_MOD_SHIFT, () -> Game.drag(midX + 10, midY, midX + 10 - area.width() / 2.0, midY));
        assertEquals(0.5, layer(1).width(), 0.01);
        Game.press("crop");
        var crop = ((StudioImagesScreen) Game.screen()).canvasArea();
        // On the crop page the canvas area is read again; dragging from its corner to its centre
        // halves the crop width.
        Game.drag(crop.x(), crop.y(), crop.x() + crop.width() / 2.0, crop.y() + crop.height() / 2.0);
        assertEquals(0.5, layer(1).cropWidth(), 0.01);
        Game.press("layer");
        Game.press("Flip X");
        assertTrue(layer(1).flipX());
        Game.press("canvas");
        Game.press("Canvas width (pixels)");
        Game.key(GLFW.GLFW_KEY_END);
        // END, then six backspaces, clears the field's old text before 640 is typed.
        for (int i = 0; i < 6; i++) Game.key(GLFW.GLFW_KEY_BACKSPACE);
        Game.type("640");
        Game.press("Use merged background");
        BackgroundOptions background = ThemeManager.current().background();
        assertEquals(BackgroundOptions.Source.CUSTOM, background.source());
        Path merged = BackgroundImages.folder().resolve(background.customFile());
        try {
            BufferedImage image = ImageIO.read(merged.toFile());
            assertEquals(640, image.getWidth());
            // getRGB returns ARGB, so opaque red is 0xFFFF0000; with the layer shifted right, x
            // 480 (three quarters of 640) is red and x 160 (one quarter) is not.
            assertEquals(0xFFFF0000, image.getRGB(480, 360));
            assertNotEquals(0xFFFF0000, image.getRGB(160, 360));
        } finally {
            // The merged image and the copied source live in the background folder rather than the
            // temporary one, so they are deleted here even if an assertion fails.
            Files.delete(merged);
            Files.delete(BackgroundImages.folder().resolve(file));
        }
    }

    private static StudioSettings.ImageLayer layer(int index) {
        // Reads the layer at list position index directly from the session's project, so
        // assertions see each edit as soon as it is made.
        return ((StudioPage) Game.screen()).session().project().edits().canvas().layers().get(index);
    }

    /** Holds a modifier key down while the action runs, as a player holds Shift while dragging. */
    private static void withKey(int key, int modifier, Runnable action) {
        Game.start().keyPressed(key, 0, modifier);
        action.run();
        // The release passes modifiers 0, because no modifier is held once the key is up.
        Game.start().keyReleased(key, 0, 0);
    }
}
