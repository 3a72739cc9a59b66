/*
 * Drives the game through full player flows inside a world and checks what they produce: the
 * screen shown, the colours of chosen pixels and the sound lines logged. Each test that changes
 * the saved theme or studio edits restores them in finally, and leaveWorld returns to the title
 * screen after each test, so the tests do not depend on their order. Pixel reads double GUI
 * coordinates to match the frame's window pixels, and sound playback is detected by capturing
 * System.err through log(). Buttons that cycle through values are advanced by calling the press
 * helper repeatedly inside Game.until.
 */
package dev.telvevik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.client.studio.StudioRuntime;
import dev.telvevik.client.studio.StudioSounds;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioFilesTest;
import dev.telvevik.theme.studio.StudioProject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** In the stand-in world: loading screens, portals, custom click sounds, ReplayMod buttons. */
class InWorldTest {
    /**
     * Loading the class starts the shared client, so every test here runs on a game that is
     * already running.
     */
    private static final Minecraft MC = Game.start();

    /** Singleplayer from the title screen, through world creation and the level loading screen. */
    private static void enterWorld() {
        Game.open(new TitleScreen());
        Game.press("menu.singleplayer");
        Game.press("selectWorld.create");
        // Checked right after the click, before any further frames run, so the level loading
        // screen must appear at once.
        assertInstanceOf(LevelLoadingScreen.class, Game.screen());
        Game.until(() -> MC.level != null && Game.screen() == null);
    }

    /** Save and Quit goes through the progress screen back to the title, so other tests start outside a world. */
    @AfterEach
    void leaveWorld() {
        if (MC.level == null) return;
        Game.open(new PauseScreen());
        Game.press("menu.returnToMenu");
        // Asserted before the wait, while the progress screen is still showing.
        assertInstanceOf(ProgressScreen.class, Game.screen());
        Game.until(() -> MC.level == null && Game.screen() instanceof TitleScreen);
    }

    private static String portal(int key) {
        Game.key(key);
        // Keys in the world are handled on the next tick.
        Game.until(() -> Game.screen() instanceof ReceivingLevelScreen);
        // Kept before the next wait, because Game.screen() returns null once the transition screen
        // closes.
        Screen screen = Game.screen();
        // The theme replaces the vanilla portal swirl (nether purple, end dark teal) with its backdrop.
        int corner = Game.frame().getRGB(0, 0) & 0xFFFFFF;
        assertNotEquals(0x5A1A9C, corner);
        assertNotEquals(0x0A1A20, corner);
        Game.until(() -> Game.screen() == null);
        // Returns the backdrop id of the transition screen, which the callers check by its suffix.
        return ScreenBackdrops.id(screen);
    }

    @Test
    void portalsTagTheirTransitionScreen() {
        enterWorld();
        assertTrue(portal(GLFW.GLFW_KEY_P).endsWith("#nether_portal"));
        assertEquals(Level.NETHER, MC.level.dimension());
        // Only the tag is checked on the second P, not the dimension reached.
        assertTrue(portal(GLFW.GLFW_KEY_P).endsWith("#nether_portal"));
        assertTrue(portal(GLFW.GLFW_KEY_O).endsWith("#end_portal"));
        assertEquals(Level.END, MC.level.dimension());
    }

    @Test
    void resourceReloadShowsThemedOverlay() {
        Game.open(new TitleScreen());
        MC.reloadResourcePacks();
        long shown = System.currentTimeMillis();
        // Past the 500 ms fade-in the vanilla overlay is solid brand red; the theme covers it.
        Game.until(() -> System.currentTimeMillis() - shown > 700);
        assertNotNull(MC.getOverlay());
        // Pixel (2, 2) lies inside the overlay; the alpha bits are masked off before the colour is
        // compared.
        assertNotEquals(0xEF323D, Game.frame().getRGB(2, 2) & 0xFFFFFF);
        Game.until(() -> MC.getOverlay() == null);
    }

    @Test
    void customOggPlaysThroughSoundPack() throws Exception {
        Path ogg = StudioSounds.folder().resolve("beep.ogg");
        Files.createDirectories(ogg.getParent());
        byte[] bytes = StudioFilesTest.ogg();
        Files.write(ogg, bytes);
        try {
            Game.open(new ThemeScreen(new TitleScreen()));
            Game.press("Advanced…");
            Game.press("Click sounds & hover motion");
            Game.press("Refresh OGG sounds");
            // Refreshing the sounds reloads resources, so the test waits for the reload overlay to
            // close before it looks up the event.
            Game.until(() -> MC.getOverlay() == null);
            // The event id is the first 32 hex characters (128 bits) of the file's SHA-256, so the
            // same bytes always map to the same event.
            Identifier event = Identifier.parse("telvevik:studio." + StudioFiles.hash(bytes).substring(0, 32));
            assertNotNull(MC.getSoundManager().getSoundEvent(event));
            // Each click moves the Sound button on by one value, and the wait ends once it shows
            // the custom file.
            Game.until(() -> press(Game.widgets(Game.screen()).filter(w -> w.getMessage().getString().startsWith("Sound: "))
                    .findFirst().orElseThrow(), "Sound: file:beep.ogg"));
            assertTrue(log(() -> Game.press("Test click sound")).contains("Playing sound " + event));
            Game.press("Back");
            // Cancel discards the sound choice. The finally block deletes the file and rebuilds
            // the sound pack so later tests do not see beep.ogg.
            Game.press("Cancel");
        } finally {
            Files.delete(ogg);
            StudioSounds.rebuild();
        }
    }

    @Test
    void presetSilentAndPerButtonClickSounds() throws Exception {
        var before = StudioManager.saved();
        try {
            for (String sound : StudioSounds.BUILTINS) {
                // Every built-in except silent must be a registered sound event.
                assertTrue(sound.equals("silent") || MC.getSoundManager().getSoundEvent(Identifier.parse(sound)) != null, sound);
            }
            Game.open(new TitleScreen());
            String preset = ThemeManager.current().preset().suggestedBehavior().sound();
            assertTrue(log(() -> Game.press("modmenu.title")).contains("Playing sound " + preset));
            // Silent everywhere but on the Mods button, which gets its own sound in the inspector.
            Game.open(new TitleScreen());
            Game.press("telvevik.title");
            Game.press("Advanced…");
            Game.press("Click sounds & hover motion");
            Game.until(() -> press(Game.widgets(Game.screen()).filter(w -> w.getMessage().getString().startsWith("Sound: "))
                    .findFirst().orElseThrow(), "Sound: silent"));
            Game.press("Back");
            Game.press("Edit this menu's buttons");
            // Selects the button at GUI point (320, 172) in the editor; the inspector steps below
            // then give it its own sound.
            Game.click(320, 172);
            Game.press("Inspector");
            Game.press("interaction");
            Game.press("Sound: inherit");
            // Each press moves the label on by one: inherit becomes BUILTINS[0], and pressing that
            // gives BUILTINS[1], which the assertion below expects.
            Game.press("Sound: " + StudioSounds.BUILTINS.get(0));
            Game.press("Back");
            Game.press("Back");
            Game.press("Save & apply");
            assertTrue(log(() -> Game.press("modmenu.title")).contains("Playing sound " + StudioSounds.BUILTINS.get(1)));
            Game.open(new TitleScreen());
            // Options keeps the menu-wide silent setting, so no sound line is logged.
            assertFalse(log(() -> Game.press("menu.options")).contains("Playing sound"));
        } finally {
            StudioManager.apply(new StudioProject("My project", ThemeManager.saved(), before));
        }
    }

    @Test
    void replayButtonsAreThemedToggleAndFollowTheirLayout() throws Exception {
        var before = StudioManager.saved();
        try {
            enterWorld();
            Game.key(GLFW.GLFW_KEY_ESCAPE);
            Screen pause = Game.screen();
            Game.frame();
            AbstractWidget startStop = replayButton(pause);
            assertEquals("Start Recording", startStop.getMessage().getString());
            // The copied button starts 102 GUI pixels to the left of the screen centre.
            assertEquals(pause.width / 2 - 102, startStop.getX());
            Game.click(startStop.getX() + 50, startStop.getY() + 10);
            Game.frame();
            assertEquals("Stop Recording", replayButton(pause).getMessage().getString());
            int x = startStop.getX() + 50, y = startStop.getY() + 10;
            Game.key(GLFW.GLFW_KEY_F9);
            Game.press("Advanced…");
            Game.press("Edit this menu's buttons");
            // Drags from 50 pixels right of the button's left edge to x = 100, so its left edge
            // lands at 50, as asserted below.
            Game.drag(x, y, 100, y);
            Game.press("Back");
            Game.press("Save & apply");
            // Saving returns to the same pause screen instance instead of a new one.
            assertEquals(pause, Game.screen());
            Game.frame();
            Game.click(x, y);
            Game.frame();
            // The old position no longer hits the button, so it still reads Stop Recording.
            assertEquals("Stop Recording", replayButton(pause).getMessage().getString());
            assertEquals(50, replayButton(pause).getX());
            Game.click(100, y);
            Game.frame();
            assertEquals("Start Recording", replayButton(pause).getMessage().getString());
        } finally {
            StudioManager.apply(new StudioProject("My project", ThemeManager.saved(), before));
        }
    }

    @Test
    void containerPanelsRecolouredWithRunicFrame() throws Exception {
        var before = ThemeManager.saved();
        try {
            enterWorld();
            // A is the game's strafe-left key: the world stays in front.
            Game.key(GLFW.GLFW_KEY_A);
            Game.frame();
            assertNull(Game.screen());
            Game.key(GLFW.GLFW_KEY_F9);
            Game.until(() -> Game.screen() instanceof ThemeScreen);
            Game.press("Runic");
            Game.press("telvevik.save");
            Game.key(GLFW.GLFW_KEY_C);
            Game.until(() -> Game.screen() instanceof ContainerScreen);
            var chest = Game.screen();
            // The chest panel is 176 by 168 GUI pixels, centred. The corner pixel is read 3 pixels
            // outside it, doubled into frame pixels.
            int left = (chest.width - 176) / 2, top = (chest.height - 168) / 2;
            // The Runic frame's corner takes the accent once the menu has faded in.
            int accent = ThemeManager.current().palette().accent() & 0xFFFFFF;
            // Waits because the frame only takes the accent colour once the menu has faded in.
            Game.until(() -> (Game.frame().getRGB((left - 3) * 2, (top - 3) * 2) & 0xFFFFFF) == accent);
            // A pixel inside the panel must differ from the vanilla grey 0xC6C6C6.
            assertNotEquals(0xC6C6C6, Game.frame().getRGB((left + 5) * 2, (top + 40) * 2) & 0xFFFFFF);
        } finally {
            ThemeManager.save(before);
        }
    }

    /** The themed copy of ReplayMod's start/stop button that the mod keeps for the open pause screen. */
    private static AbstractWidget replayButton(Screen pause) {
        // Fails through orElseThrow when the pause screen has no start/stop binding.
        return StudioRuntime.bindings(pause).stream().filter(b -> b.key.startsWith("replaymod.recording.start_stop"))
                .findFirst().orElseThrow().widget();
    }

    /** Presses the widget unless it already shows the label; true once it does. */
    private static boolean press(AbstractWidget widget, String label) {
        // Used inside Game.until: each false return follows one click and one frame. The wait
        // times out if the label never appears.
        if (widget.getMessage().getString().equals(label)) return true;
        Game.click(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
        return false;
    }

    /** What the game logs while the action runs. */
    private static String log(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream flushes on each println, so every line is in the buffer before the action
        // returns.
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action still leaves System.err as it was.
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
