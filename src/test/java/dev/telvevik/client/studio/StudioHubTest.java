/*
 * Walks the Advanced studio hub reached from the title screen: opening each page and coming back,
 * setting one image for all buttons, Save & apply, reset with undo, Cancel, and a save that cannot
 * be written. Checks go through StudioManager's current and saved settings and through edits.json
 * read back by StudioStore. After each test a default project is applied, edits.json is removed
 * and the theme preview is cleared, so no test sees another's edits.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import dev.telvevik.Game;
import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.studio.StudioProject;
import dev.telvevik.theme.studio.StudioSettings;
import dev.telvevik.theme.studio.StudioStore;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** The Advanced hub's pages, reset, images for all buttons, Save & apply and Cancel. */
class StudioHubTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    /** Opens the studio from the title screen's launcher and its "Advanced…" button. */
    static StudioHubScreen hub(TitleScreen title) {
        Game.open(title);
        Game.press("telvevik.title");
        Game.press("Advanced…");
        return assertInstanceOf(StudioHubScreen.class, Game.screen());
    }

    @AfterEach
    void restoreSavedEdits() throws Exception {
        Game.open(new TitleScreen());
        // Applying writes edits.json, which the tests below read or delete right after apply, so
        // the file is deleted only after this call.
        StudioManager.apply(new StudioProject("My project", ThemeManager.saved(), StudioSettings.defaults()));
        Files.deleteIfExists(edits());
        ThemeManager.clearPreview();
    }

    private static Path edits() {
        return StudioManager.folder().resolve("studio/edits.json");
    }

    @Test
    void savesAndAppliesEditsFromItsPages(@TempDir Path dir) throws Exception {
        TitleScreen title = new TitleScreen();
        StudioHubScreen hub = hub(title);
        // Map.of gives no fixed order, so each page must open from and return to the same hub
        // instance whatever order the pages run in.
        Map.of("Edit this menu's buttons", StudioLayoutScreen.class, "Click sounds & hover motion", StudioEffectsScreen.class,
                "Background image studio", StudioImagesScreen.class, "Saved projects & sharing", StudioProjectsScreen.class)
                .forEach((label, page) -> {
                    Game.press(label);
                    assertInstanceOf(page, Game.screen());
                    // Drags on the layout page; the later y check on menu.singleplayer reads the
                    // layout after this edit is saved.
                    if (page == StudioLayoutScreen.class) Game.drag(320, 148, 320, 100);
                    Game.press("Back");
                    assertSame(hub, Game.screen());
                });
        Path png = dir.resolve("gold.png");
        // A blank 8×4 transparent PNG is enough, since the test only waits for a new .png name to
        // appear in the picker.
        ImageIO.write(new BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", png.toFile());
        Game.press("Images for all buttons");
        Game.drop(png);
        Game.until(() -> Game.widgets(Game.screen()).anyMatch(w -> w.getMessage().getString().endsWith(".png")));
        Game.press("Use selected");
        StudioSettings edits = hub.session().project().edits();
        assertNotEquals("", edits.buttonTexture());
        // Saving returns to the very title screen the studio was opened from.
        Game.press("Save & apply");
        assertSame(title, Game.screen());
        assertEquals(edits, StudioManager.saved());
        assertEquals(edits, StudioStore.load(edits()).edits());
        // Applies the saved layout to the title screen's widgets before the position check.
        StudioRuntime.apply(title);
        assertEquals(90, Game.widget("menu.singleplayer").getY());
        Files.delete(BackgroundImages.folder().resolve(edits.buttonTexture()));
    }

    @Test
    void resetIsUndoneAndCancelDropsEdits() throws Exception {
        // The saved settings give the title screen's Singleplayer button a "Play" design, so a
        // reset has something to undo.
        StudioSettings saved = StudioSettings.defaults().withDesign(StudioRuntime.screenId(new TitleScreen()), "menu.singleplayer#1",
                StudioSettings.Design.defaults().lettering("Play", true));
        StudioManager.apply(new StudioProject("My project", ThemeManager.saved(), saved));
        StudioHubScreen hub = hub(new TitleScreen());
        Game.press("Reset all advanced edits");
        assertEquals(StudioSettings.defaults(), StudioManager.current());
        // Ctrl+Z undoes the reset and restores the saved settings.
        Game.key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertEquals(saved, StudioManager.current());
        Game.press("Reset all advanced edits");
        // Cancel after a second reset returns to the theme screen, leaving both memory and file at
        // the saved settings.
        Game.press("Cancel");
        assertInstanceOf(ThemeScreen.class, Game.screen());
        assertEquals(saved, StudioManager.current());
        assertEquals(saved, StudioStore.load(edits()).edits());
    }

    @Test
    void failedSaveStaysOnTheHub() throws Exception {
        StudioSettings saved = StudioSettings.defaults().withButtonTexture("x.png");
        StudioManager.apply(new StudioProject("My project", ThemeManager.saved(), saved));
        // Replaces edits.json with a directory holding a child, so writing a file at that path
        // fails.
        Files.delete(edits());
        Files.createDirectories(edits().resolve("blocked"));
        try {
            StudioHubScreen hub = hub(new TitleScreen());
            Game.press("Reset all advanced edits");
            Game.press("Save & apply");
            assertSame(hub, Game.screen());
            // The status must differ from the reset message, the saved settings must stay, and the
            // reset must remain only in the current settings.
            assertNotEquals("Advanced edits reset in preview. Undo can restore them.", hub.session().status);
            assertEquals(saved, StudioManager.saved());
            assertEquals(StudioSettings.defaults(), StudioManager.current());
        } finally {
            // The child goes first, since a directory must be empty before it can be deleted.
            Files.delete(edits().resolve("blocked"));
            Files.delete(edits());
        }
    }
}
