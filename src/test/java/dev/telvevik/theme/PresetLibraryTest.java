/*
 * Tests PresetLibrary's JSON exchange and its saved library. A preset exported with exportPreset
 * must import back with the same name, trimmed, and with equal settings. Each of ten single
 * changes to a valid export, and an oversized text, must make importPreset throw IOException. A
 * library that is filled, saved and loaded must keep its entries and their insertion order.
 */
package dev.telvevik.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PresetLibraryTest {
    @Test
    void exportedPresetImportsBack() throws IOException {
        ThemeSettings settings = ThemeStoreTest.sample();
        // The name has spaces around it on export and comes back trimmed.
        PresetLibrary.Imported imported = PresetLibrary.importPreset(PresetLibrary.exportPreset(" Neon wave ", settings));
        assertEquals("Neon wave", imported.name());
        assertEquals(settings, imported.settings());
    }

    @Test
    void importRejectsInvalidPresets() {
        String valid = PresetLibrary.exportPreset("Mine", ThemeStoreTest.sample());
        // Each change breaks one rule: an unknown version or format, unknown enum names, a missing
        // colour table, a five-digit colour, wrongly typed values, a custom file with a folder
        // step, and an unknown background source.
        List<java.util.function.Consumer<JsonObject>> breaks = List.of(
                root -> root.addProperty("version", 2),
                root -> root.addProperty("format", "telvevik-library"),
                root -> root.getAsJsonObject("settings").addProperty("theme", "nope"),
                root -> root.getAsJsonObject("settings").addProperty("buttonShape", "nope"),
                root -> root.getAsJsonObject("settings").remove("colors"),
                root -> root.getAsJsonObject("settings").getAsJsonObject("colors").addProperty("accent", "#12345"),
                root -> root.getAsJsonObject("settings").addProperty("enabled", "true"),
                root -> root.getAsJsonObject("settings").addProperty("animationSpeed", "fast"),
                root -> root.getAsJsonObject("settings").getAsJsonObject("background").addProperty("customFile", "../x.png"),
                root -> root.getAsJsonObject("settings").getAsJsonObject("background").addProperty("source", "moon"));
        for (var change : breaks) {
            // Parsing afresh for each change stops the changes from adding up.
            JsonObject root = JsonParser.parseString(valid).getAsJsonObject();
            change.accept(root);
            // The root's text is used as the failure message, so it shows which change was not
            // rejected.
            assertThrows(IOException.class, () -> PresetLibrary.importPreset(root.toString()), root::toString);
        }
        // 65,536 trailing spaces leave the JSON valid, so only its length can cause the rejection.
        assertThrows(IOException.class, () -> PresetLibrary.importPreset(valid + " ".repeat(65_536)));
    }

    @Test
    void librarySavesAndLoadsInOrder(@TempDir Path dir) throws IOException {
        PresetLibrary library = new PresetLibrary();
        library.put("Second", ThemeStoreTest.sample());
        library.put("First", ThemeSettings.defaults());
        // The presets folder does not exist yet, so save has to create it.
        Path file = dir.resolve("presets/library.json");
        library.save(file);
        PresetLibrary loaded = PresetLibrary.load(file);
        // Second was put in first, so the keys come back in insertion order rather than
        // alphabetical order.
        assertEquals(List.of("Second", "First"), List.copyOf(loaded.entries().keySet()));
        assertEquals(library.entries(), loaded.entries());
    }
}
