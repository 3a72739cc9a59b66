/*
 * Opens the click-sound and hover page from the theme screen, drives its controls, and checks each
 * change in the session's project. A dropped OGG must be stored in the sound folder under a
 * hash-based name and registered as a sound event. A WAVE file named .ogg is refused on drop and
 * skipped on rebuild. Files a test puts in the sound folder are deleted in finally blocks, and
 * after each test any open session is cancelled.
 */
package dev.telvevik.client.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.telvevik.Game;
import dev.telvevik.client.ThemeScreen;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioFilesTest;
import dev.telvevik.theme.studio.StudioProject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The effects page, and an OGG dropped on it becoming a sound event of the sound pack. */
class StudioEffectsTest {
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
    void controlsEditEffectsAndDroppedOggPlays() throws Exception {
        open();
        AbstractWidget volume = starting("Volume %");
        // Drags the volume slider 29.7% along its track, which is inset 4 pixels per side; the
        // test expects a volume of 30 and the matching label.
        Game.drag(volume.getX() + 20, volume.getY() + 10, volume.getX() + 4 + (volume.getWidth() - 8) * 0.297, volume.getY() + 10);
        String sound = project().edits().behavior().sound();
        // Pressing the sound button by its current label changes the chosen sound.
        Game.press(starting("Sound: ").getMessage().getString());
        assertNotEquals(sound, project().edits().behavior().sound());
        assertEquals(30, project().edits().behavior().volume());
        assertEquals("Volume %: 30", volume.getMessage().getString());
        String hover = starting("Hover: ").getMessage().getString();
        Game.press(hover);
        assertNotEquals(hover, starting("Hover: ").getMessage().getString());
        boolean animations = project().theme().animations();
        Game.press("Animations: " + animations);
        assertEquals(!animations, project().theme().animations());
        Game.press("Use theme effects");
        assertTrue(project().edits().behavior().followTheme());

        byte[] ogg = StudioFilesTest.ogg();
        // One byte of the fixture is changed; the file name and event id below are worked out from
        // these changed bytes.
        ogg[57] = 7;
        Files.write(dir.resolve("beep.ogg"), ogg);
        Game.drop(dir.resolve("beep.ogg"));
        // Waits until the client shows no overlay, so the work started by the drop has finished
        // before the project and sound manager are checked.
        Game.until(() -> Game.start().getOverlay() == null);
        // The stored file name takes the first 24 characters of the hash, and the sound event
        // takes the first 32.
        String file = "sound-" + StudioFiles.hash(ogg).substring(0, 24) + ".ogg";
        try {
            assertEquals("file:" + file, project().edits().behavior().sound());
            assertNotNull(Game.start().getSoundManager().getSoundEvent(
                    Identifier.parse("telvevik:studio." + StudioFiles.hash(ogg).substring(0, 32))));
            Game.press("Test click sound");
            assertEquals("Sound preview played.", ((StudioPage) Game.screen()).session().status);
        } finally {
            // Deletes the test sound and rebuilds the pack from what remains.
            Files.delete(StudioSounds.folder().resolve(file));
            StudioSounds.rebuild();
        }
    }

    @Test
    void invalidOggIsRefusedAndSkipped() throws Exception {
        open();
        Path wave = dir.resolve("wave.ogg");
        // A RIFF/WAVE header with padding under an .ogg name, so only the contents can show it is
        // not Vorbis.
        Files.write(wave, "RIFF\0\0\0\0WAVEfmt data padding..........".getBytes(StandardCharsets.US_ASCII));
        Game.drop(wave);
        assertEquals("Choose an OGG Vorbis sound.", ((StudioPage) Game.screen()).session().status);
        // Skips the drop check by copying straight into the sound folder, so rebuild must find and
        // skip the file on its own.
        Path copy = Files.copy(wave, StudioSounds.folder().resolve("wave.ogg"));
        try {
            assertEquals("Refreshed; skipped 1 invalid/oversized OGG files.", StudioSounds.rebuild());
            // No studio sound event may be written for the skipped file.
            assertFalse(Files.readString(StudioSounds.packFolder().resolve("assets/telvevik/sounds.json")).contains("studio."));
        } finally {
            Files.delete(copy);
        }
    }

    private static void open() {
        Game.open(new ThemeScreen(new TitleScreen()));
        Game.press("Advanced…");
        Game.press("Click sounds & hover motion");
    }

    private static AbstractWidget starting(String label) {
        // First widget whose label starts with the prefix, since these labels carry their current
        // value; throws if none matches.
        return Game.widgets(Game.screen()).filter(w -> w.getMessage().getString().startsWith(label)).findFirst().orElseThrow();
    }

    private static StudioProject project() {
        return ((StudioPage) Game.screen()).session().project();
    }
}
