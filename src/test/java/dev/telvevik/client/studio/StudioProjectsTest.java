/*
 * Tests the saved projects and sharing page, which open reaches through the theme screen's
 * Advanced menu. The first test saves a project named Dawn and checks both the saved file and the
 * copied JSON. It then exports a ZIP and renames the project to Dawn! before each load, ZIP import
 * and ZIP drop, to show that each of them brings Dawn back. The second test checks the status
 * messages for a ZIP name that contains a folder and for more than one dropped file. Files written
 * to the projects and shares folders are deleted in finally blocks.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import dev.telvevik.Game;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.studio.StudioStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Saved projects and sharing through files, the clipboard and a dropped ZIP. */
class StudioProjectsTest {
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
    void savesLoadsExportsImportsAndCopies() throws Exception {
        open();
        Game.press("Project name");
        Game.key(GLFW.GLFW_KEY_END);
        // END, then ten backspaces, clears the default name before Dawn is typed.
        for (int i = 0; i < 10; i++) Game.key(GLFW.GLFW_KEY_BACKSPACE);
        Game.type("Dawn");
        Game.press("Save named project");
        List<Path> saved;
        try (var files = Files.list(StudioManager.projects())) {
            // Saved project files begin with the project name and a dash, so the filter picks out
            // only this test's file.
            saved = files.filter(file -> file.getFileName().toString().startsWith("Dawn-")).toList();
        }
        Path zip = StudioManager.shares().resolve("my-theme.zip");
        try {
            assertEquals("Dawn", StudioStore.load(saved.get(0)).name());
            Game.press("Copy project JSON");
            // The copied JSON must decode back to a project with the same name.
            String json = Game.start().keyboardHandler.getClipboard();
            assertEquals("Dawn", StudioStore.decode(JsonParser.parseString(json).getAsJsonObject()).name());
            Game.press("Export complete ZIP");
            assertTrue(Files.isRegularFile(zip));
            rename();
            Game.press("Load project");
            assertEquals("Dawn", name());
            rename();
            Game.press("Import ZIP preview");
            // The import runs behind an overlay, so the name is checked only once the overlay is
            // gone.
            Game.until(() -> Game.start().getOverlay() == null);
            assertEquals("Dawn", name());
            rename();
            Game.drop(zip);
            // A dropped ZIP goes through the same import and overlay as the button does.
            Game.until(() -> Game.start().getOverlay() == null);
            assertEquals("Dawn", name());
        } finally {
            for (Path file : saved) Files.delete(file);
            Files.deleteIfExists(zip);
        }
    }

    @Test
    void folderInZipNameAndSeveralDroppedFilesAreRefused() {
        open();
        Game.press("ZIP filename in share folder");
        Game.key(GLFW.GLFW_KEY_HOME);
        // HOME puts the cursor at the start, so ../ is put in front of the filename and makes it
        // name a folder.
        Game.type("../");
        Game.press("Export complete ZIP");
        assertEquals("Enter a ZIP filename without folders.", status());
        Path zip = Path.of("a.zip");
        // Two dropped paths, even the same path twice, are refused with a status message.
        Game.drop(zip, zip);
        assertEquals("Drop one Menu Themes project ZIP.", status());
    }

    private static void open() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Saved projects & sharing");
    }

    private static void rename() {
        Game.press("Project name");
        Game.key(GLFW.GLFW_KEY_END);
        // Appending ! changes the name, so the next load or import has to restore Dawn visibly.
        Game.type("!");
        assertEquals("Dawn!", name());
    }

    private static String name() {
        return ((StudioPage) Game.screen()).session().project().name();
    }

    private static String status() {
        return ((StudioPage) Game.screen()).session().status;
    }
}
