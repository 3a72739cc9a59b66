/*
 * Checks that StudioStore fills fields missing from older saved projects with defaults, and that
 * load refuses a project file that lacks a version.
 */
package dev.telvevik.theme.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import dev.telvevik.theme.ThemeSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StudioStoreTest {
    @TempDir
    Path dir;

    @Test
    void olderEditsGainTheirMissingDefaults() {
        StudioSettings edits = StudioSettings.defaults()
                .withBehavior(new StudioSettings.Behavior("minecraft:ui.button.click", 100, 100, StudioSettings.Hover.GLOW, 50))
                .withDesign("title", "Play#1", StudioSettings.Design.defaults().layout(0.5, 0.5, 0, 0, 0, false, false, 40, 0));
        JsonObject json = StudioStore.encode(new StudioProject("Old", ThemeSettings.defaults(), edits));
        // Removing these keys from freshly encoded JSON mimics a file saved before the fields
        // existed; decode must then supply followTheme true, opacity 100 and showLabel true.
        json.getAsJsonObject("edits").getAsJsonObject("behavior").remove("followTheme");
        JsonObject button = json.getAsJsonObject("edits").getAsJsonObject("screens").getAsJsonObject("title").getAsJsonObject("Play#1");
        button.remove("opacity");
        button.remove("showLabel");
        StudioSettings decoded = StudioStore.decode(json).edits();
        assertTrue(decoded.behavior().followTheme());
        assertEquals(100, decoded.design("title", "Play#1").opacity());
        assertTrue(decoded.design("title", "Play#1").showLabel());
    }

    @Test
    void projectWithoutVersionIsRefused() throws IOException {
        // The JSON has the format marker and a name but no version, so load must throw IOException
        // instead of returning a project.
        Path file = Files.writeString(dir.resolve("p.json"), "{\"format\":\"telvevik-studio\",\"name\":\"P\"}");
        assertThrows(IOException.class, () -> StudioStore.load(file));
    }
}
