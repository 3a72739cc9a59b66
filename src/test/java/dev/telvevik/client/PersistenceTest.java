/*
 * Tests what the mod keeps across a simulated restart, what it does with unparseable config files,
 * and how a resource reload clears its caches. keep runs before each test and records the bytes of
 * the four config files, or that a file is absent. putBack runs after each test and writes those
 * bytes back or deletes the file, then calls restart, so the next test sees the same disk and
 * memory state as before. restart sets static fields back by reflection and then runs
 * ThemeManager.load, so it reads whatever files the test wrote just before calling it.
 */
package dev.telvevik.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.studio.MediaSettings;
import dev.telvevik.client.studio.StudioAssets;
import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.theme.PresetLibrary;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.studio.StudioProject;
import dev.telvevik.theme.studio.StudioSettings;
import dev.telvevik.theme.studio.StudioStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What survives a restart, broken files, and a resource reload. */
class PersistenceTest {
    /**
     * The directory the mod itself uses, so the files written and checked here are the ones the
     * mod reads.
     */
    private static final Path CONFIG = ThemeManager.configDirectory();
    /**
     * Order matters: the first test saves its library to index 1, the presets file. Every file
     * here is checked byte for byte in the broken-files test and restored after each test.
     */
    private static final List<Path> FILES = List.of(CONFIG.resolve("telvevik.json"), CONFIG.resolve("telvevik-presets.json"),
            CONFIG.resolve("telvevik/studio/edits.json"), CONFIG.resolve("telvevik/media.json"));
    /**
     * A null value means the file did not exist before the test, so putBack deletes it instead of
     * writing it. The linked map restores files in the order of FILES.
     */
    private final Map<Path, byte[]> kept = new LinkedHashMap<>();

    @BeforeEach
    void keep() throws Exception {
        Game.start();
        // Snapshots each file before the test touches it.
        for (Path file : FILES) kept.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
    }

    @AfterEach
    void putBack() throws Exception {
        for (var entry : kept.entrySet()) {
            // Removes any file the test created where none existed before.
            if (entry.getValue() == null) Files.deleteIfExists(entry.getKey());
            else Files.write(entry.getKey(), entry.getValue());
        }
        // Reloading after the files are back leaves the in-memory settings matching the restored
        // disk state for the next test.
        restart();
    }

    /** A fresh start: the in-memory state a new game begins with, then the loads the mod runs at start. */
    private static void restart() throws Exception {
        set(ThemeManager.class, "saved", ThemeSettings.defaults());
        set(StudioManager.class, "saved", StudioSettings.defaults());
        set(MediaSettings.class, "ffmpeg", null);
        // Runs after the fields are reset, so values read from disk replace the defaults and
        // nothing from the test's memory state survives.
        ThemeManager.load();
    }

    /**
     * Only static fields can be set, since the target object passed is null; setAccessible lets it
     * reach private fields.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        var field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    void settingsLibraryEditsProjectsAndMediaSurviveRestart() throws Exception {
        // Every value below is written through the mod's own save paths, so the restart can only
        // bring it back from disk.
        ThemeSettings theme = ThemeSettings.defaults().withSuggestedPreset(ThemePreset.NEON);
        StudioProject project = new StudioProject("Kept", theme, StudioSettings.defaults().withButtonTexture("art.png"));
        Path projectFile = StudioManager.projects().resolve("kept-test.json");
        StudioManager.apply(project);
        StudioStore.save(projectFile, project);
        MediaSettings.save("/opt/video/ffmpeg");
        PresetLibrary library = new PresetLibrary();
        library.put("Kept", theme);
        // Index 1 of FILES is telvevik-presets.json, the library file the studio reads.
        library.save(FILES.get(1));
        try {
            // Drops all in-memory state, so every assertion below checks what came back from the
            // files.
            restart();
            assertEquals(theme, ThemeManager.saved());
            assertEquals(project.edits(), StudioManager.saved());
            assertEquals("/opt/video/ffmpeg", MediaSettings.executable());
            assertEquals(project, StudioStore.load(projectFile));
            Game.open(new ThemeScreen(new TitleScreen()));
            // Pressing the Kept entry on the library page makes its theme current, proving the
            // library was reloaded with the screen.
            Game.press("telvevik.page.library");
            Game.press("Kept");
            assertEquals(theme, ThemeManager.current());
        } finally {
            // The project file is not in FILES, so putBack would not remove it.
            Files.delete(projectFile);
        }
    }

    @Test
    void brokenFilesLeaveDefaultsAndStayUntouched() throws Exception {
        // A JSON object and array that are never closed, so each file fails to parse.
        byte[] broken = "{\"theme\": \"neon\", \"colors\": [".getBytes();
        for (Path file : FILES) {
            // The studio and media files sit in subfolders that may not exist yet.
            Files.createDirectories(file.getParent());
            Files.write(file, broken);
        }
        restart();
        assertEquals(ThemeSettings.defaults(), ThemeManager.saved());
        assertEquals(StudioSettings.defaults(), StudioManager.saved());
        // "ffmpeg" is what the media settings report when their file could not be read.
        assertEquals("ffmpeg", MediaSettings.executable());
        Game.open(new ThemeScreen(new TitleScreen()));
        // statusMessage is private, so the screen's message is read by reflection.
        var error = ThemeScreen.class.getDeclaredField("statusMessage");
        error.setAccessible(true);
        assertEquals("Library could not be loaded; its file is preserved.", ((Component) error.get(Game.screen())).getString());
        Game.press("telvevik.page.library");
        // Saving a preset while the library is unreadable must not replace the broken file; the
        // loop below checks all four files still hold the exact broken bytes.
        Game.press("Save preset");
        for (Path file : FILES) assertArrayEquals(broken, Files.readAllBytes(file), file.toString());
    }

    @Test
    void resourceReloadEmptiesTextureAndAssetCaches() {
        Game.open(new TitleScreen());
        BackgroundImages.get("forest", false);
        // The container lookup is made between beginRender and endRender; finally makes sure
        // endRender runs even if the lookup throws.
        ThemeManager.beginRender();
        try {
            ContainerTextures.themed(Identifier.withDefaultNamespace("textures/gui/container/generic_54.png"));
        } finally {
            ThemeManager.endRender();
        }
        StudioAssets.Texture button = StudioAssets.button(StudioSettings.Design.defaults(), 40, 20, false);
        // The same arguments give back the same instance, showing the studio asset is cached
        // before the reload.
        assertSame(button, StudioAssets.button(StudioSettings.Design.defaults(), 40, 20, false));
        assertTrue(BackgroundImages.cachedCount() > 0 && ContainerTextures.cachedCount() > 0);
        int[] counts = new int[2];
        // The counts are read as soon as the reload completes, before later frames can fill the
        // caches again.
        var reload = Game.start().reloadResourcePacks().thenRun(() -> {
            counts[0] = BackgroundImages.cachedCount();
            counts[1] = ContainerTextures.cachedCount();
        });
        // Also waits for the loading overlay to close, so the reload has fully finished.
        Game.until(() -> reload.isDone() && Game.start().getOverlay() == null);
        // Both recorded counts must be zero.
        assertArrayEquals(new int[2], counts);
        // A new instance for the same arguments shows the studio asset cache was emptied too.
        assertNotSame(button, StudioAssets.button(StudioSettings.Design.defaults(), 40, 20, false));
    }
}
