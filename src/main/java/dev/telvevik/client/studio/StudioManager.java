package dev.telvevik.client.studio;

import com.mojang.logging.LogUtils;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.theme.studio.StudioProject;
import dev.telvevik.theme.studio.StudioSettings;
import dev.telvevik.theme.studio.StudioStore;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.slf4j.Logger;

/** Loads and persists the studio edits and holds the studio's preview of them. */
public final class StudioManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static StudioSettings saved = StudioSettings.defaults();
    private static StudioSettings preview;

    private StudioManager() {}

    /** The mod's own folder beside its settings file. */
    public static Path folder() {
        return ThemeManager.configDirectory().resolve("telvevik");
    }

    private static Path edits() {
        return folder().resolve("studio/edits.json");
    }

    public static Path projects() {
        return folder().resolve("studio/projects");
    }

    public static Path shares() {
        return folder().resolve("studio/shares");
    }

    public static void load() {
        try {
            // A missing file keeps the defaults; a broken one keeps them too and is left in place.
            if (Files.exists(edits())) saved = StudioStore.load(edits()).edits();
        } catch (IOException exception) {
            LOGGER.warn("Could not load Menu Themes studio edits; using defaults. The existing file is preserved.", exception);
        }
    }

    public static StudioSettings saved() {
        return saved;
    }

    public static StudioSettings current() {
        // The studio's preview wins over the saved edits.
        return preview == null ? saved : preview;
    }

    public static void preview(StudioSettings settings) {
        preview = settings;
    }

    public static void clearPreview() {
        preview = null;
    }

    /**
     * The edits are written first, since only they can exceed the size limit; if that write
     * throws, the theme, the saved edits and the preview stay unchanged.
     */
    public static void apply(StudioProject project) throws IOException {
        StudioStore.save(edits(), project);
        saved = project.edits();
        preview = null;
        ThemeManager.save(project.theme());
    }

    /** The current edits' behaviour, with a theme-following one taken from the current preset. */
    public static StudioSettings.Behavior behavior() {
        return current().behavior().resolve(ThemeManager.current().preset());
    }
}
