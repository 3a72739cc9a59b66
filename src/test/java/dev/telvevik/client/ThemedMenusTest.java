/*
 * Checks how vanilla menus look and behave under the theme: borders, cut corners and tooltips,
 * text colours, backdrops by rule and source, the world-loading card, the in-world veil, the
 * fade-in, and studio edits that move, turn, flip, fade, relabel, paint and layer buttons. Edits
 * are shown through StudioManager.preview or apply, and restore clears previews, applies the
 * default project, and deletes the edits file that apply writes. The pixel helpers assume a GUI
 * scale of 2, one GUI pixel being two frame pixels.
 */
package dev.telvevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.gui.ModsScreen;

import dev.telvevik.Game;
import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.theme.BackdropRules;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.StudioProject;
import dev.telvevik.theme.studio.StudioSettings;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Vanilla menus drawn in the theme, their backgrounds, and studio edits on them. */
class ThemedMenusTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void restore() throws Exception {
        // Drops theme previews left by a test before the studio defaults are applied.
        ThemeManager.clearPreview();
        StudioManager.apply(new StudioProject("defaults", ThemeSettings.defaults(), StudioSettings.defaults()));
        // Files.delete throws if the file is missing, so this also requires that apply wrote the
        // edits file.
        Files.delete(StudioManager.folder().resolve("studio/edits.json"));
    }

    @Test
    void vanillaWidgetsAreThemedUntilTheThemeIsTurnedOff() {
        // Border colour made opaque so it matches pixels read from the frame.
        int border = ThemeRenderer.opaque(ThemeManager.current().palette().border());
        Screen options = open(new OptionsScreen(new TitleScreen(), Game.start().options));
        AbstractWidget box = Game.widget("options.autoJump");
        AbstractWidget done = Game.widget("gui.done");
        BufferedImage frame = Game.frame();
        // The checkbox's top-left pixel and a point 50 in along the Done button's top edge both
        // take the theme's border.
        assertEquals(border, pixel(frame, box.getX(), box.getY()));
        assertEquals(border, pixel(frame, done.getX() + 50, done.getY()));
        // The shape cuts the corners: hover and hit tests follow it.
        assertFalse(done.isMouseOver(done.getX(), done.getY()));
        // The launcher's tooltip, shown 12 pixels right of the mouse, has the accent line on top;
        // the hover motion may lift it by a pixel or two.
        Game.start().mouseMoved(100, 36);
        int accent = ThemeRenderer.opaque(ThemeManager.current().palette().accent());
        BufferedImage hovered = Game.frame();
        // The mouse at 100 frame pixels is at GUI x 50, so the tooltip starts at 62; rows 0 to 5
        // are scanned because of the small lift.
        assertTrue(java.util.stream.IntStream.range(0, 6).anyMatch(y -> pixel(hovered, 62, y) == accent));
        Game.start().mouseMoved(0, 0);
        Game.open(new ThemeScreen(options));
        Game.press("telvevik.page.colors");
        // Pressing this toggle and saving returns to the options screen, now drawn without the
        // theme's border or cut corners.
        Game.press("options.on");
        Game.press("telvevik.save");
        assertEquals(options, Game.screen());
        box = Game.widget("options.autoJump");
        done = Game.widget("gui.done");
        assertNotEquals(border, pixel(Game.frame(), box.getX(), box.getY()));
        assertTrue(done.isMouseOver(done.getX(), done.getY()));
    }

    @Test
    void backgroundsFollowRulesSourceAndWorld() {
        Screen options = open(new OptionsScreen(new TitleScreen(), Game.start().options));
        BufferedImage frame = Game.frame();
        // A pixel 2 rows above the bottom at the right edge; the themed backdrop there must not be
        // green.
        assertFalse(green(corner(frame, options, 2)));
        // Grey and white text takes the palette's text colour.
        int text = ThemeRenderer.opaque(ThemeManager.current().palette().text());
        // The title area, 40 by 10 around the centre, holds the palette's text colour and no
        // opaque white.
        assertTrue(contains(frame, options.width / 2 - 20, 10, 40, 10, text));
        assertFalse(contains(frame, options.width / 2 - 20, 10, 40, 10, 0xFFFFFFFF));
        // An ORIGINAL rule keyed by the screen's id turns the corner green.
        preview(b -> b.withRules(new BackdropRules(Map.of(ScreenBackdrops.id(options), BackdropRules.Choice.ORIGINAL))));
        assertTrue(green(corner(Game.frame(), options, 2)));
        // The title screen keeps the vanilla panorama when that is the source.
        Screen title = open(new TitleScreen());
        assertFalse(green(corner(Game.frame(), title, 2)));
        preview(b -> b.withSource(BackgroundOptions.Source.PANORAMA));
        // With the panorama source the title screen's corner is green as well.
        assertTrue(green(corner(Game.frame(), title, 2)));
        ThemeManager.clearPreview();
        // World generation shows the themed card in place of the chunk grid.
        Screen loading = open(new LevelLoadingScreen(() -> 50));
        // The loading screen shows the border colour at 128 left and 31 above its centre.
        assertEquals(ThemeRenderer.opaque(ThemeManager.current().palette().border()),
                pixel(Game.frame(), loading.width / 2 - 128, loading.height / 2 - 31));
        // In a world the backdrop lets the world show through by the in-world opacity.
        Game.start().createWorld("themed");
        // Waits until the world is loaded and no screen is open, so the corner shows the bare
        // world.
        Game.until(() -> Game.start().level != null && Game.screen() == null);
        int world = corner(Game.frame(), options, 40);
        Screen pause = open(new PauseScreen());
        // With the pause menu open the same corner reads a different colour.
        int veiled = corner(Game.frame(), pause, 40);
        assertNotEquals(world, veiled);
        // At opacity 0 the corner equals the bare world, and at 100 it differs from the default
        // veil.
        ThemeManager.preview(ThemeManager.current().withOpacity(0));
        assertEquals(world, corner(Game.frame(), pause, 40));
        ThemeManager.preview(ThemeManager.current().withOpacity(100));
        assertNotEquals(veiled, corner(Game.frame(), pause, 40));
        Game.start().disconnect();
        // Waits for the level to unload before the next test.
        Game.until(() -> Game.start().level == null);
    }

    @Test
    void menusFadeIn() {
        Palette palette = ThemeManager.current().palette();
        Game.open(new OptionsScreen(new TitleScreen(), Game.start().options));
        AbstractWidget done = Game.widget("gui.done");
        // The frame drawn right after opening still shows the button mid-fade, not the full border
        // colour.
        int first = pixel(Game.start().frame(), done.getX() + 50, done.getY());
        assertNotEquals(ThemeRenderer.opaque(palette.border()), first);
        // Once the menu opacity reaches 1 the border is drawn at full strength.
        Game.until(() -> ThemeAnimation.menuOpacity(Game.screen()) >= 1.0F);
        assertEquals(ThemeRenderer.opaque(palette.border()), pixel(Game.frame(), done.getX() + 50, done.getY()));
    }

    @Test
    void studioEditsMoveTurnAndRouteClicks() throws Exception {
        Screen title = open(new TitleScreen());
        AbstractWidget options = Game.widget("menu.options");
        int x = title.width / 4;
        // The target point: a quarter across and three quarters down, where layout(0.25, 0.75,
        // ...) centres the button.
        int y = title.height * 3 / 4;
        int before = pixel(Game.frame(), x, y + 30);
        // Turned 90 degrees on layer 2, centred at the target point.
        StudioSettings.Design design = StudioSettings.Design.defaults().layout(0.25, 0.75, 0, 0, 90, false, false, 100, 2);
        StudioManager.apply(new StudioProject("edit", ThemeManager.saved(),
                StudioManager.saved().withDesign(StudioRuntime.screenId(title), "menu.options#1", design)));
        assertNotEquals(before, pixel(Game.frame(), x, y + 30));
        // The widget's x is moved so its centre sits at the target, within one pixel.
        assertEquals(x - options.getWidth() / 2, options.getX(), 1);
        // Turned upright: the hit test goes through the rotation.
        assertTrue(options.isMouseOver(x, y + 30));
        assertFalse(options.isMouseOver(x + 30, y));
        Game.click(x, y + 30);
        assertInstanceOf(OptionsScreen.class, Game.screen());
    }

    @Test
    void studioEditsFlipFadeRelabelPaintAndLayer() throws Exception {
        Screen title = open(new TitleScreen());
        Game.start().mouseMoved(0, 0);
        AbstractWidget single = Game.widget("menu.singleplayer");
        int x = single.getX(), y = single.getY(), text = ThemeRenderer.opaque(ThemeManager.current().palette().text());
        BufferedImage frame = Game.frame();
        // An independent copy kept as the unedited reference for the comparisons below.
        BufferedImage plain = new BufferedImage(frame.getColorModel(), frame.copyData(null), false, null);
        assertTrue(contains(plain, x, y, 200, 20, text));
        // Flipped across: the label row is the plain one mirrored.
        edit(title, "menu.singleplayer#1", StudioSettings.Design.defaults().layout(null, null, 0, 0, 0, true, false, 100, 0));
        BufferedImage flipped = Game.frame();
        // Row y * 2 + 20 in frame pixels is 10 GUI rows down; across the 400 frame pixels of the
        // 200-wide button, pixel i must equal pixel 399 - i of the flipped frame.
        for (int i = 0; i < 400; i++) assertEquals(plain.getRGB(x * 2 + i, y * 2 + 20), flipped.getRGB(x * 2 + 399 - i, y * 2 + 20));
        // Opacity 40 changes the colour at (x + 50, y + 3).
        edit(title, "menu.singleplayer#1", StudioSettings.Design.defaults().layout(null, null, 0, 0, 0, false, false, 40, 0));
        assertNotEquals(pixel(plain, x + 50, y + 3), pixel(Game.frame(), x + 50, y + 3));
        // Empty lettering removes the label, so the text colour no longer appears on the button.
        edit(title, "menu.singleplayer#1", StudioSettings.Design.defaults().lettering("", false));
        assertFalse(contains(Game.frame(), x, y, 200, 20, text));
        // A green stroke from 0.05 to 0.15 across the middle, plus a long label of W's, which puts
        // text in the 16-pixel strip at x + 48 where the plain button had none.
        edit(title, "menu.singleplayer#1", StudioSettings.Design.defaults().lettering("WWWWWWWWWWWW", true)
                .painting(List.of(new StudioSettings.Stroke(List.of(new StudioSettings.Point(0.05, 0.5), new StudioSettings.Point(0.15, 0.5)), 0x00FF00, 100, 0.2, false)), ""));
        BufferedImage painted = Game.frame();
        assertTrue(contains(painted, x, y, 200, 20, 0xFF00FF00));
        assertTrue(contains(painted, x + 48, y, 16, 20, text));
        assertFalse(contains(plain, x + 48, y, 16, 20, text));
        // An edited button moved over the unedited one is drawn on top and takes the click.
        StudioManager.apply(new StudioProject("edit", ThemeManager.saved(), StudioManager.saved().withDesign(StudioRuntime.screenId(title),
                "modmenu.title#1", StudioSettings.Design.defaults().colors(0x00FF00, null, null, null).layout(0.55, 0.42, 0, 0, 0, false, false, 100, 0))));
        assertTrue(green(pixel(Game.frame(), 330, 150)));
        Game.click(330, 150);
        assertInstanceOf(ModsScreen.class, Game.screen());
        // Two edited buttons on one layer: the later one draws on top and takes the click.
        open(title);
        // Moving the options button to the same spot on the same layer draws it over the green one
        // and lets it take the click.
        edit(title, "menu.options#1", StudioSettings.Design.defaults().layout(0.55, 0.42, 0, 0, 0, false, false, 100, 0));
        assertFalse(green(pixel(Game.frame(), 330, 150)));
        Game.click(330, 150);
        assertInstanceOf(OptionsScreen.class, Game.screen());
        open(title);
        // Puts the options button back before the layer check.
        edit(title, "menu.options#1", StudioSettings.Design.defaults());
        // Between two edited buttons the higher layer draws on top.
        open(title);
        // On layer 5 the red singleplayer button, not the green layer-0 one, shows at the sampled
        // point.
        edit(title, "menu.singleplayer#1", StudioSettings.Design.defaults().colors(0xFF0000, null, null, null).layout(null, null, 0, 0, 0, false, false, 100, 5));
        assertFalse(green(pixel(Game.frame(), 330, 150)));
        // A turned button's tooltip stays by the mouse: its accent line runs 12 right of and 16 above it.
        edit(title, "telvevik.title#1", StudioSettings.Design.defaults().layout(null, null, 0, 0, 90, false, false, 100, 0));
        int middle = Game.widget("telvevik.title").getX() + 50;
        Game.start().mouseMoved(middle * 2, 100);
        assertEquals(ThemeRenderer.opaque(ThemeManager.current().palette().accent()), pixel(Game.frame(), middle + 12, 34));
        Game.start().mouseMoved(0, 0);
    }

    private static void edit(Screen screen, String key, StudioSettings.Design design) {
        // Previews the change without saving, on top of the current studio state.
        StudioManager.preview(StudioManager.current().withDesign(StudioRuntime.screenId(screen), key, design));
    }

    private static Screen open(Screen screen) {
        Game.open(screen);
        // Waits for the fade-in, so pixels show the menu at full opacity.
        Game.until(() -> ThemeAnimation.menuOpacity(screen) >= 1.0F);
        return screen;
    }

    private static void preview(java.util.function.UnaryOperator<BackgroundOptions> change) {
        ThemeManager.preview(ThemeManager.current().withBackground(change.apply(ThemeManager.current().background())));
    }

    private static int pixel(BufferedImage frame, int x, int y) {
        // Fixed scale 2: GUI (x, y) reads frame pixel (2x, 2y), keeping alpha.
        return frame.getRGB(x * 2, y * 2);
    }

    /** A pixel at the right edge, some rows above the bottom. */
    private static int corner(BufferedImage frame, Screen screen, int up) {
        return pixel(frame, screen.width - 2, screen.height - up);
    }

    private static boolean green(int argb) {
        // True when the green channel is above both red and blue.
        return (argb >> 8 & 0xFF) > (argb >> 16 & 0xFF) && (argb >> 8 & 0xFF) > (argb & 0xFF);
    }

    private static boolean contains(BufferedImage frame, int x, int y, int width, int height, int argb) {
        // Scans the area in frame pixels at scale 2, comparing full ARGB, so the colour passed in
        // must carry its alpha.
        for (int i = x * 2; i < (x + width) * 2; i++) {
            for (int j = y * 2; j < (y + height) * 2; j++) {
                if (frame.getRGB(i, j) == argb) return true;
            }
        }
        return false;
    }
}
