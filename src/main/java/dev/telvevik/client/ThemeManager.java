/*
 * Holds the settings the client renders with, in static state drawn from three sources. These are
 * a render override set only for the span of using, a preview, and the saved settings read from
 * telvevik.json. current() returns the first non-null of these in that order. save writes the file
 * before it updates saved and drops the preview. beginRender/endRender count nested passes, which
 * rendering() combines with the enabled flag and the protected-screen check.
 */
package dev.telvevik.client;

import com.mojang.logging.LogUtils;

import dev.telvevik.client.studio.StudioManager;
import dev.telvevik.theme.ThemeSettings;
import dev.telvevik.theme.ThemeStore;

import java.io.IOException;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;

/** Loads and persists the active settings. */
public final class ThemeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("telvevik.json");
    private static ThemeSettings saved = ThemeSettings.defaults();
    private static ThemeSettings preview;

    private ThemeManager() {}

    public static void load() {
        // Studio settings load first, so they load even when the theme file fails.
        StudioManager.load();
        try {
            saved = ThemeStore.load(CONFIG);
        } catch (IOException exception) {
            LOGGER.warn("Could not load Menu Themes; using defaults. The existing file is preserved.", exception);
        }
    }

    private static int renderDepth;
    private static ThemeSettings renderOverride;

    public static boolean renderOverrideActive() {
        return renderOverride != null;
    }

    public static ThemeSettings current() {
        return renderOverride != null ? renderOverride : preview == null ? saved : preview;
    }

    /**
     * Renders against specific settings without changing the saved settings or the preview.
     */
    public static void using(ThemeSettings settings, Runnable draw) {
        // Keeping the previous override lets nested using calls unwind correctly.
        ThemeSettings previous = renderOverride;
        renderOverride = settings;
        try {
            draw.run();
        } finally {
            renderOverride = previous;
        }
    }

    public static Path configDirectory() {
        return CONFIG.toAbsolutePath().getParent();
    }

    public static ThemeSettings saved() {
        return saved;
    }

    public static void preview(ThemeSettings settings) {
        preview = settings;
    }

    public static void clearPreview() {
        preview = null;
    }

    public static void save(ThemeSettings settings) throws IOException {
        // If the write throws, saved and preview stay as they were.
        ThemeStore.save(CONFIG, settings);
        saved = settings;
        preview = null;
    }

    /**
     * Marks a render pass; passes may nest, and rendering() stays true while any is open.
     */
    public static void beginRender() {
        renderDepth++;
    }

    public static void endRender() {
        // Clamped at zero, so an extra endRender cannot drive the depth negative and hide a later
        // beginRender.
        renderDepth = Math.max(0, renderDepth - 1);
    }

    public static boolean rendering() {
        // Even inside a pass, this is false when the settings are disabled or the screen is
        // protected.
        return renderDepth > 0 && current().enabled() && !ScreenBackdrops.protectedScreen();
    }
}
