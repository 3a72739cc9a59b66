/*
 * Opens the layout editor for the title screen and right-clicks its Singleplayer button to reach
 * the artwork screen. From there it checks painting, erasing, scissor cuts, outlines and a dropped
 * PNG texture, through both the session's stored design and rendered pixels. design reads the
 * first button design in the session's edits, and pixel samples the rendered frame. After each
 * test any open studio session is cancelled and the title screen is reopened.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.studio.StudioSettings;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The button artwork page, reached by right-clicking a button in the layout editor. */
class StudioArtTest {
    @TempDir
    Path dir;

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void cancel() {
        if (Game.screen() instanceof StudioPage page) page.session().cancel();
        Game.open(new TitleScreen());
    }

    @Test
    void paintsErasesCutsAndTakesDroppedPng() throws Exception {
        openArt();
        Game.press("Brush & image options");
        AbstractWidget size = Game.widget("Brush size %: 15");
        // Drags the slider knob to the middle of its track, which is inset 4 pixels at each side;
        // the stored brush size then reads 0.51.
        Game.drag(size.getX() + 20, size.getY() + 10, size.getX() + 4 + (size.getWidth() - 8) * 0.5, size.getY() + 10);
        Game.press("Return to canvas");
        // One brush stroke across the button; the point (250, 176) lies on it and takes the brush
        // colour.
        Game.drag(100, 170, 400, 180);
        assertEquals(0.51, design().paint().get(0).size(), 0.001);
        assertEquals(0xFFC46A, pixel(250, 176));
        // The tool label names the current tool, and each press moves to the next one: BRUSH to
        // ERASER here, then ERASER to CUT, then on from CUT.
        Game.press("Tool: BRUSH");
        Game.drag(250, 120, 250, 240);
        assertTrue(design().paint().get(1).eraser());
        assertNotEquals(0xFFC46A, pixel(250, 176));
        Game.press("Tool: ERASER");
        // Three scissor points make one cut; the point (30, 100) then shows one of two background
        // colours instead of the button.
        clicks(20, 90, 150, 90, 20, 260);
        Game.press("Finish scissors");
        assertEquals(1, design().cuts().size());
        assertTrue(List.of(0x24303F, 0x1B2432).contains(pixel(30, 100)));
        Game.press("Tool: CUT");
        clicks(300, 90, 620, 90, 620, 265, 300, 265);
        Game.press("Finish scissors");
        assertEquals(4, design().outline().points().size());
        Game.press("Brush & image options");
        Game.press("Shape: custom scissors");
        Game.press("Clear paint");
        Game.press("Clear cuts & outline");
        // Clearing paint, cuts and outline leaves the default design with the classic shape.
        assertEquals(StudioSettings.Design.defaults().geometry(ButtonShape.CLASSIC, null, List.of()), design());
        BufferedImage green = new BufferedImage(8, 4, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 32; i++) green.setRGB(i % 8, i / 8, 0x00FF00);
        ImageIO.write(green, "png", dir.resolve("green.png").toFile());
        Game.drop(dir.resolve("green.png"));
        Game.press("Return to canvas");
        try {
            assertEquals(0x00FF00, pixel(320, 176));
        } finally {
            // The dropped PNG is kept in the background folder under the design's texture name, so
            // it is deleted even if the check fails.
            Files.delete(BackgroundImages.folder().resolve(design().texture()));
        }
    }

    @Test
    void scissorsNeedThreePoints() {
        openArt();
        Game.press("Tool: BRUSH");
        Game.press("Tool: ERASER");
        // Only two points, so finishing must fail with a status and leave the design at its
        // defaults.
        clicks(20, 90, 150, 90);
        Game.press("Finish scissors");
        assertEquals("Add at least three scissors points.", ((StudioPage) Game.screen()).session().status);
        assertEquals(StudioSettings.Design.defaults(), design());
    }

    private static void openArt() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Edit this menu's buttons");
        // The button is found by the translated label of menu.singleplayer, so the lookup does not
        // depend on the client's language.
        String play = Component.translatable("menu.singleplayer").getString();
        AbstractWidget button = Game.widgets(((StudioPage) Game.screen()).session().target)
                .filter(w -> w.getMessage().getString().equals(play)).findFirst().orElseThrow();
        Game.click(button.getX() + 10, button.getY() + 10, GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertInstanceOf(StudioArtScreen.class, Game.screen());
    }

    private static StudioSettings.Design design() {
        var screens = ((StudioPage) Game.screen()).session().project().edits().screens();
        // Takes the first design of the first edited screen, or the defaults when nothing has been
        // edited yet.
        return screens.values().stream().flatMap(m -> m.values().stream()).findFirst().orElse(StudioSettings.Design.defaults());
    }

    private static void clicks(double... xy) {
        // Reads the values as x,y pairs; an odd count makes the last read run past the array.
        for (int i = 0; i < xy.length; i += 2) Game.click(xy[i], xy[i + 1]);
    }

    private static int pixel(int x, int y) {
        // Doubles GUI coordinates to frame pixels and drops alpha, so pixel(250, 176) reads frame
        // point (500, 352).
        return Game.frame().getRGB(x * 2, y * 2) & 0xFFFFFF;
    }
}
