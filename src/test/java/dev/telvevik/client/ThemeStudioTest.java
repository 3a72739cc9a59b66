/*
 * Drives the studio through simulated clicks, typing, scrolling and frame captures: preset and
 * shape cards, hex colour fields and the colour picker, the backgrounds page, backdrop rules, and
 * the preset library. before holds the saved theme from class start; restore saves it again after
 * each test, so one test's saved changes do not reach the next. The helpers below find widgets by
 * label, class or narration, scroll list rows into view, and sample pixels from frames drawn after
 * the menu fade-in.
 */
package dev.telvevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.terraformersmc.modmenu.gui.ModsScreen;

import dev.telvevik.Game;
import dev.telvevik.theme.BackdropRules;
import dev.telvevik.theme.BackdropRules.Choice;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.PresetLibrary;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The studio's pages, the colour picker, backdrop rules, the library and the sample. */
class ThemeStudioTest {
    /**
     * Also what the cancel test expects current to equal after its changes are discarded.
     */
    private static ThemeSettings before;

    @BeforeAll
    static void start() {
        Game.start();
        before = ThemeManager.saved();
    }

    @AfterEach
    void restore() throws Exception {
        Game.open(new TitleScreen());
        ThemeManager.save(before);
    }

    @Test
    void cardsPreviewAndPickPresetsAndShapes() {
        Game.open(new ThemeScreen(new TitleScreen()));
        // The presets page shows 17 preview cards.
        assertEquals(17, cards().size());
        AbstractWidget crimson = Game.widget("telvevik.theme.crimson");
        // Samples the fourth of six equal swatch slots on the card, 2 pixels in and 57 below the
        // card's top; for a card 140 wide, (140 - 20) / 6 = 20, so x is the card's x + 8 + 60 + 2
        // = x + 70.
        int accentSwatch = pixel(settled(), crimson.getX() + 8 + 3 * ((crimson.getWidth() - 20) / 6) + 2, crimson.getY() + 57);
        assertEquals(ThemePreset.CRIMSON.palette().accent(), accentSwatch);
        Game.press("telvevik.theme.crimson");
        assertEquals(ThemePreset.CRIMSON, ThemeManager.current().preset());
        Game.press("telvevik.page.shapes");
        assertEquals(15, cards().size());
        Game.press("telvevik.shape.hexagon");
        assertEquals(ButtonShape.HEXAGON, ThemeManager.current().buttonShape());
        Game.press("telvevik.page.preview");
        // The preview page's sample shows the chosen preset's accent at (260, 183).
        assertEquals(ThemePreset.CRIMSON.palette().accent(), pixel(settled(), 260, 183), "live sample's progress bar");
        Game.press("gui.cancel");
        // Cancel throws away the previewed preset and shape.
        assertEquals(before, ThemeManager.current());
    }

    @Test
    void badHexTurnsRedAndBlocksSave() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.colors");
        EditBox accent = (EditBox) Game.widget("telvevik.color.accent");
        // Five hex digits is not a valid colour, so Save turns off.
        retype(accent, "#12345");
        assertFalse(Game.widget("telvevik.save").active);
        // 0xFF7070 is the red the field's text turns while the value is invalid.
        assertTrue(region(settled(), accent).contains(0xFF7070), "red text");
        // Typing "6" completes "#123456", which becomes the live accent at once.
        Game.type("6");
        assertTrue(Game.widget("telvevik.save").active);
        assertEquals(0x123456, ThemeManager.current().palette().accent());
    }

    @Test
    void colorPickerDoneAppliesAndCancelRestores() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.colors");
        AbstractWidget accent = Game.widget("telvevik.color.accent");
        // A click 20 pixels left of the accent field opens the colour picker for it.
        Game.click(accent.getX() - 20, accent.getY() + 10);
        assertInstanceOf(ColorPickerScreen.class, Game.screen());
        EditBox hex = (EditBox) Game.widget("Hex color");
        // "zz" is not hex, so Done turns off until a valid value is typed.
        retype(hex, "#2040zz");
        assertFalse(Game.widget("gui.done").active);
        retype(hex, "#204060");
        AbstractWidget red = Game.widgets(Game.screen()).filter(w -> w.getMessage().getString().startsWith("Red")).findFirst().orElseThrow();
        // Dragging from inside the Red slider to past its right end sets red to FF and keeps 40
        // and 60, giving "#FF4060".
        Game.drag(red.getX() + 10, red.getY() + 10, red.getRight() + 5, red.getY() + 10);
        assertEquals("#FF4060", hex.getValue());
        Game.press("gui.done");
        // Done carries the picked colour back into the live theme.
        assertEquals(0xFF4060, ThemeManager.current().palette().accent());
        Game.click(accent.getX() - 20, accent.getY() + 10);
        // This click sets the accent to 0 while the picker is still open.
        Game.click(16, 171);
        assertEquals(0, ThemeManager.current().palette().accent());
        Game.press("gui.cancel");
        assertInstanceOf(ThemeScreen.class, Game.screen());
        // Cancel in the picker returns to the studio and puts back the value chosen with Done,
        // 0xFF4060.
        assertEquals(0xFF4060, ThemeManager.current().palette().accent());
    }

    @Test
    void sceneControlsChangeTheLiveSample() throws Exception {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.backgrounds");
        Path image = BackgroundImages.folder().resolve("zz-blue.png");
        BufferedImage blue = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        // Paints all 64 pixels of the 8 by 8 image pure blue, walking x as i % 8 and y as i / 8.
        for (int i = 0; i < 64; i++) blue.setRGB(i % 8, i / 8, 0x0000FF);
        ImageIO.write(blue, "png", image.toFile());
        try {
            // Source, fit, file, file cycle, open folder, refresh, then the sliders and switches.
            for (int index : new int[] {1, 7, 10, 11, 9, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22}) {
                AbstractWidget row = rows().get(index);
                reveal(row);
                ThemeSettings previous = ThemeManager.current();
                // Cycle buttons and rows before 12 are clicked 20 pixels in; the other rows are
                // clicked at their last pixel on the right.
                Game.click(row instanceof CycleButton || index < 12 ? row.getX() + 20 : row.getRight() - 1, row.getY() + 10);
                // Only rows 10 and 11 must leave the theme unchanged; every other row's click must
                // change it.
                assertEquals(index == 10 || index == 11, previous.equals(ThemeManager.current()), "row " + index);
            }
            // The file cycle went past the refreshed list to the new file, which the sample shows.
            for (int i = 0; i < 4 && !ThemeManager.current().background().customFile().equals("zz-blue.png"); i++) press(rows().get(9));
            assertEquals(BackgroundOptions.Source.CUSTOM, ThemeManager.current().background().source());
            EditBox file = (EditBox) rows().get(8);
            reveal(file);
            // A name with a folder separator is refused, so Save turns off until a plain file name
            // is typed back.
            retype(file, "a/b.png");
            assertFalse(Game.widget("telvevik.save").active);
            retype(file, "zz-blue.png");
            for (int index : new int[] {12, 13}) {
                reveal(rows().get(index));
                // Clicks each of these rows one pixel from its left edge before the frame is
                // sampled.
                Game.click(rows().get(index).getX() + 1, rows().get(index).getY() + 10);
            }
            // The sample shows the blue image at (536, 200).
            assertEquals(0x0000FF, pixel(settled(), 536, 200));
            // A file picked while another source is on turns the source button to Custom.
            press(rows().get(1));
            press(rows().get(9));
            assertEquals("Custom file", rows().get(1).getMessage().getString());
        } finally {
            Files.delete(image);
        }
    }

    @Test
    void backdropRulesReachTheirScreens() throws Exception {
        ModsScreen mods = new ModsScreen(new TitleScreen());
        Game.open(mods);
        OptionsScreen options = new OptionsScreen(new TitleScreen(), Game.start().options);
        Game.open(options);
        // The launcher button on the options screen opens the studio with the options screen as
        // its parent.
        Game.press("telvevik.title");
        Game.press("telvevik.page.backgrounds");
        Game.press("telvevik.background_scope_open");
        // Two presses on the current screen's rule give ORIGINAL, while one press on the pause and
        // mods rules gives SCENE; the title screen's rule is never pressed and stays INHERIT.
        press(rule(Component.translatable("telvevik.backdrop.current", options.getTitle()).getString()));
        press(rule(Component.translatable("telvevik.backdrop.current", options.getTitle()).getString()));
        press(rule("Pause menu"));
        press(rule(mods.getTitle().getString()));
        Game.press("telvevik.save");
        assertEquals(Choice.ORIGINAL, ScreenBackdrops.choice(options));
        assertFalse(ScreenBackdrops.replace(options));
        assertEquals(Choice.SCENE, ScreenBackdrops.choice(new PauseScreen()));
        // A new mods screen with no parent gets the same choice, so the rule does not depend on
        // one screen object.
        assertEquals(Choice.SCENE, ScreenBackdrops.choice(new ModsScreen(null)));
        assertEquals(Choice.INHERIT, ScreenBackdrops.choice(new TitleScreen()));
    }

    @Test
    void rulesFallBackByGroupAndTheLimitKeepsTheChoice() throws Exception {
        // Group rules: "other" set to SCENE and "containers" to ORIGINAL.
        BackdropRules rules = BackdropRules.EMPTY.withChoice("other", Choice.SCENE).withChoice("containers", Choice.ORIGINAL);
        // Adds menu rules until the set reaches MAX_RULES, so no further rule fits.
        for (int i = 0; rules.choices().size() < BackdropRules.MAX_RULES; i++) rules = rules.withChoice("menu.M" + i, Choice.SCENE);
        ThemeManager.save(before.withBackground(before.background().withRules(rules)));
        // The title screen, the pause menu, the inventory and the chat screen are checked against
        // the group rules above.
        assertEquals(Choice.INHERIT, ScreenBackdrops.choice(new TitleScreen()));
        assertEquals(Choice.SCENE, ScreenBackdrops.choice(new PauseScreen()));
        assertEquals(Choice.ORIGINAL, ScreenBackdrops.choice(new InventoryScreen()));
        assertEquals(Choice.ORIGINAL, ScreenBackdrops.choice(new ChatScreen("")));
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.backgrounds");
        Game.press("telvevik.background_scope_open");
        AbstractWidget pause = rule("Pause menu");
        // At the limit a press cannot add a rule: the button keeps "Inherit", the rules stay the
        // same, and the status shows the limit message.
        press(pause);
        assertEquals("Inherit", pause.getMessage().getString());
        assertEquals(rules, ThemeManager.current().background().rules());
        assertEquals(Component.translatable("telvevik.backdrop.limit").getString(), status());
    }

    @Test
    void librarySavesSharesAppliesAndDeletes() throws Exception {
        Path library = ThemeManager.configDirectory().resolve("telvevik-presets.json");
        Path share = ThemeManager.configDirectory().resolve("telvevik-share.json");
        try {
            Game.open(new ThemeScreen(new TitleScreen()));
            Game.press("telvevik.theme.crimson");
            Game.press("telvevik.page.library");
            // The preset takes the name typed here and is saved into the library file.
            retype((EditBox) Game.widget("telvevik.preset_name"), "Kept");
            Game.press("Save preset");
            assertTrue(PresetLibrary.load(library).entries().containsKey("Kept"));
            Game.press("Copy preset");
            // Copy puts the preset on the clipboard in a form import reads back with its name.
            assertEquals("Kept", PresetLibrary.importPreset(Game.start().keyboardHandler.getClipboard()).name());
            Game.press("Export JSON file");
            // Export writes the preset to telvevik-share.json in the config folder.
            assertEquals(ThemePreset.CRIMSON, PresetLibrary.importPreset(Files.readString(share)).settings().preset());
            // Each reset clears the theme so the press that follows must bring CRIMSON back from
            // the clipboard, the share file or the library entry.
            Game.press("telvevik.reset");
            Game.press("Paste preset");
            assertEquals(ThemePreset.CRIMSON, ThemeManager.current().preset());
            Game.press("telvevik.reset");
            Game.press("Import JSON file");
            assertEquals(ThemePreset.CRIMSON, ThemeManager.current().preset());
            Game.press("telvevik.reset");
            Game.press("Kept");
            assertEquals(ThemePreset.CRIMSON, ThemeManager.current().preset());
            // Text that is not a preset must be refused with a status starting "Invalid preset".
            Game.start().keyboardHandler.setClipboard("hello there");
            Game.press("Paste preset");
            assertTrue(status().startsWith("Invalid preset"), status());
            Game.press("Delete");
            // Delete removes the only entry, leaving the library file with none and no "Kept"
            // button on screen.
            assertTrue(PresetLibrary.load(library).entries().isEmpty());
            assertTrue(Game.widgets(Game.screen()).noneMatch(w -> w.getMessage().getString().equals("Kept")));
        } finally {
            Files.deleteIfExists(library);
            Files.deleteIfExists(share);
        }
    }

    private static List<AbstractWidget> cards() {
        // Matches cards by their simple class name.
        return Game.widgets(Game.screen()).filter(w -> w.getClass().getSimpleName().equals("PreviewCard")).toList();
    }

    private static List<AbstractWidget> rows() {
        // The first selection list on screen; its children are the page's rows, counted by the
        // indices used in the tests.
        AbstractSelectionList<?> list = (AbstractSelectionList<?>) Game.widgets(Game.screen())
                .filter(w -> w instanceof AbstractSelectionList).findFirst().orElseThrow();
        return Game.widgets(list).toList();
    }

    /** The backdrop rule button whose narration names the menu. */
    private static AbstractWidget rule(String menu) {
        return rows().stream().filter(w -> {
            StringBuilder text = new StringBuilder();
            // Joins every narrated part, so the menu name is found even when it is not the
            // button's label.
            w.updateNarration(part -> text.append(part.getString()));
            return text.toString().contains(menu);
        }).findFirst().orElseThrow(() -> new AssertionError("no rule for " + menu));
    }

    /** Scrolls the list with the wheel until the row is drawn inside it; a row never drawn is below. */
    private static void reveal(AbstractWidget row) {
        // Stops after 60 scroll steps, or once the row lies fully inside a 60-pixel margin at the
        // top and bottom of the screen.
        for (int i = 0; i < 60 && !(row.getY() >= 60 && row.getBottom() <= Game.screen().height - 60); i++) {
            // A row at y 0 or at 60 and below is scrolled toward by turning the wheel down; a row
            // between 0 and 60, or above 0, by turning it up.
            Game.start().mouseScrolled(400, 400, 0, row.getY() == 0 || row.getY() >= 60 ? -1 : 1);
            Game.frame();
        }
    }

    private static void press(AbstractWidget widget) {
        reveal(widget);
        // Clicks the middle of the widget after bringing it into view.
        Game.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    private static void retype(EditBox box, String text) {
        // Clicking near the right end puts the cursor after the text, so backspace removes it from
        // the end.
        Game.click(box.getX() + box.getWidth() - 2, box.getY() + box.getHeight() / 2.0);
        // Clears at most 16 characters, enough for the hex values and file names used here.
        for (int i = 0; i < 16 && !box.getValue().isEmpty(); i++) Game.key(GLFW.GLFW_KEY_BACKSPACE);
        Game.type(text);
    }

    /** A frame drawn after the menu fade-in has ended. */
    private static BufferedImage settled() {
        // Waits 800 ms of wall-clock time before drawing the frame.
        long end = System.currentTimeMillis() + 800;
        Game.until(() -> System.currentTimeMillis() > end);
        return Game.frame();
    }

    private static int pixel(BufferedImage frame, int x, int y) {
        // Frame pixels per GUI pixel; with a frame twice as wide as the GUI, scale is 2 and GUI
        // point (260, 183) reads frame pixel (520, 366).
        int scale = frame.getWidth() / Game.screen().width;
        // The mask drops alpha so results compare with plain RGB values.
        return frame.getRGB(x * scale, y * scale) & 0xFFFFFF;
    }

    private static List<Integer> region(BufferedImage frame, AbstractWidget widget) {
        // Collects the colour of every GUI pixel inside the widget's bounds, row by row.
        List<Integer> colors = new java.util.ArrayList<>();
        for (int y = widget.getY(); y < widget.getBottom(); y++)
            for (int x = widget.getX(); x < widget.getRight(); x++) colors.add(pixel(frame, x, y));
        return colors;
    }

    private static String status() throws ReflectiveOperationException {
        // statusMessage is private, so the studio's status line is read by reflection.
        var field = ThemeScreen.class.getDeclaredField("statusMessage");
        field.setAccessible(true);
        return ((Component) field.get(Game.screen())).getString();
    }
}
