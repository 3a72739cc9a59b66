/*
 * Tests ThemeStore's save and load of theme settings. sample builds settings that differ from the
 * defaults and is also used by PresetLibraryTest; a round trip through a file must give them back
 * equal. A missing file loads as the defaults, while a broken file throws IOException and is left
 * byte for byte as it was.
 */
package dev.telvevik.theme;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ThemeStoreTest {
    @TempDir
    Path dir;

    /** Settings differing from the defaults in every field. */
    static ThemeSettings sample() {
        // Background options set through every chained setter, including backdrop rules for two
        // screen ids.
        BackgroundOptions background = BackgroundOptions.defaults().withSource(BackgroundOptions.Source.SLIDESHOW)
                .withFit(BackgroundOptions.Fit.TILE).withFile("scene.png").withDimming(12).withTint(7).withZoom(150)
                .withHorizontal(20).withVertical(80).withMotion(true).withAllMenus(true).withLoading(false)
                .withVignette(false).withSlideshowSeconds(60).withMediaPlaying(false).withMediaFps(30)
                .withMediaResolution(1080)
                .withRules(BackdropRules.EMPTY.withChoice("title", BackdropRules.Choice.ORIGINAL)
                        .withChoice("options", BackdropRules.Choice.SCENE));
        return ThemeSettings.defaults().withSuggestedPreset(ThemePreset.NEON).withButtonShape(ButtonShape.WAVE)
                .withColor(ColorRole.TEXT, 0x0A0B0C).withEnabled(false).withDecorations(false).withAnimations(false)
                .withReducedMotion(true).withContainerPanels(false).withRainbowAnimated(false).withOpacity(42)
                .withAnimationSpeed(150).withBackground(background).withLoadingStyle(LoadingStyle.MINIMAL);
    }

    @Test
    void savedSettingsLoadBackEqual() throws IOException {
        // The config folder does not exist yet, so save must create it.
        Path file = dir.resolve("config/telvevik.json");
        ThemeSettings settings = sample();
        ThemeStore.save(file, settings);
        assertEquals(settings, ThemeStore.load(file));
    }

    @Test
    void missingFileGivesDefaults() throws IOException {
        // A missing file is not an error; it loads as the defaults.
        assertEquals(ThemeSettings.defaults(), ThemeStore.load(dir.resolve("absent.json")));
    }

    @Test
    void brokenFileThrowsAndStaysUnchanged() throws IOException {
        Path file = dir.resolve("telvevik.json");
        // Truncated JSON, whose accent colour also has too few digits.
        byte[] broken = "{\"theme\": \"neon\", \"colors\": {\"accent\": \"#12\"".getBytes();
        Files.write(file, broken);
        assertThrows(IOException.class, () -> ThemeStore.load(file));
        // A failed load leaves the file's bytes untouched.
        assertArrayEquals(broken, Files.readAllBytes(file));
    }
}
