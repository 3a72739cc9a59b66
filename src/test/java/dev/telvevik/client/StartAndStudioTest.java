/*
 * Checks that the studio opener is registered and placed on the title screen, that the studio can
 * be opened and closed from the launcher button, the F9 key and the Mod Menu config button, and
 * that Save writes the settings file. Each test opens its own starting screen after the shared
 * Game.start in start.
 */
package dev.telvevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.gui.ModsScreen;

import dev.telvevik.Game;
import dev.telvevik.theme.ThemeStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.TitleScreen;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The mod loads, the studio opens every way, and Save writes the settings file. */
class StartAndStudioTest {
    @BeforeAll
    static void start() {
        Game.start();
    }

    @Test
    void loadsWithKeyAndLauncher() {
        Game.open(new TitleScreen());
        // F9 is the default binding, and the mapping must be in the game's key list for players to
        // rebind it.
        assertEquals(GLFW.GLFW_KEY_F9, TelveVikClient.openThemes.getDefaultKey());
        assertTrue(List.of(Game.start().options.keyMappings).contains(TelveVikClient.openThemes));
        AbstractWidget launcher = Game.widget("telvevik.title");
        // The launcher button sits at a fixed spot, 30 across and 8 down on the title screen.
        assertEquals(30, launcher.getX());
        assertEquals(8, launcher.getY());
    }

    @Test
    void opensByLauncherKeyAndModMenu() {
        Game.open(new TitleScreen());
        Game.press("telvevik.title");
        assertInstanceOf(ThemeScreen.class, Game.screen());
        // Escape leaves the studio and returns to the screen it was opened from.
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(TitleScreen.class, Game.screen());
        Game.key(GLFW.GLFW_KEY_F9);
        assertInstanceOf(ThemeScreen.class, Game.screen());
        // A focused text field keeps the key.
        Game.open(new ChatScreen(""));
        Game.key(GLFW.GLFW_KEY_F9);
        assertInstanceOf(ChatScreen.class, Game.screen());
        ModsScreen mods = new ModsScreen(new TitleScreen());
        Game.open(mods);
        // The Mod Menu config button opens the studio with the mods screen as its parent.
        Game.press("modmenu.config");
        assertInstanceOf(ThemeScreen.class, Game.screen());
        Game.press("gui.cancel");
        // Cancel goes back to the very same mods screen object, not a new one.
        assertEquals(mods, Game.screen());
    }

    @Test
    void saveWritesSettings() throws Exception {
        // The settings file in the loader's config folder that Save is expected to write.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("telvevik.json");
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("telvevik.page.colors");
        // Save closes the studio back to the title screen it was opened from.
        Game.press("telvevik.save");
        assertInstanceOf(TitleScreen.class, Game.screen());
        assertEquals(ThemeManager.saved(), ThemeStore.load(file));
        // The written JSON must have a top-level "theme" key, besides reading back equal to the
        // saved settings.
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().has("theme"));
    }
}
