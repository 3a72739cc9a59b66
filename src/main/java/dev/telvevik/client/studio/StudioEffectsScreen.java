/*
 * Edits project-wide click sound and hover-motion behaviour, plus the theme's animation switches.
 * Values are read as the stored behaviour resolved against the theme preset, and every change
 * writes a whole new Behavior built from the current values with one field replaced. Sliders write
 * through session.gesture, while buttons and dropped files use session.edit. Dropped OGG files are
 * checked, copied into the sound folder under a content-derived name and selected as the sound,
 * and the sound list is then reloaded.
 */
package dev.telvevik.client.studio;

import com.mojang.blaze3d.Blaze3D;

import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioSettings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.Screen;

public final class StudioEffectsScreen extends StudioPage {
    public StudioEffectsScreen(StudioSession session, Screen parent) {
        super("Click sounds & hover motion", session, parent);
    }

    private StudioSettings.Behavior behavior() {
        // Resolves against the theme preset, so in follow-theme mode the controls show the theme's
        // curated values.
        return session.project().edits().behavior().resolve(session.project().theme().preset());
    }

    private void behavior(StudioSettings.Behavior value, boolean gesture) {
        // Continuous slider changes go through gesture, and single discrete changes go through
        // edit.
        if (gesture) session.gesture(p -> p.edits(p.edits().withBehavior(value)));
        else session.edit(p -> p.edits(p.edits().withBehavior(value)));
    }

    @Override protected void build() {
        int x = left(), w = area(), half = (w - 6) / 2;
        StudioSettings.Behavior b = behavior();
        button("Sound: " + b.sound(), x, 34, w, () -> {
            List<String> options = StudioSounds.options();
            int i = options.indexOf(behavior().sound());
            // Wraps with modulo: the last option returns to the first, and a sound not in the list
            // (index -1) becomes option 0. For three options, index 2 → 0.
            behavior(new StudioSettings.Behavior(options.get((i + 1) % options.size()), behavior().volume(), behavior().pitch(), behavior().hover(), behavior().strength()), false);
            rebuildWidgets();
        });
        slider("Volume %", x, 60, half, 0, 100, b.volume(), v -> { var a = behavior(); behavior(new StudioSettings.Behavior(a.sound(), (int) v, a.pitch(), a.hover(), a.strength()), true); });
        slider("Pitch %", x + half + 6, 60, half, 25, 200, b.pitch(), v -> { var a = behavior(); behavior(new StudioSettings.Behavior(a.sound(), a.volume(), (int) v, a.hover(), a.strength()), true); });
        quietButton("Test click sound", x, 86, half, () -> {
            var a = behavior();
            // The play result decides the status text; false covers a sound that could not be
            // played.
            session.status = StudioSounds.play(minecraft.getSoundManager(), a.sound(), a.volume(), a.pitch()) ? "Sound preview played." : "Sound unavailable. Add a Vorbis OGG and refresh.";
        });
        button("Refresh OGG sounds", x + half + 6, 86, half, () -> {
            // The status is set before refresh so that the callback's message, which may come
            // later, replaces it.
            session.status = "Reloading custom sounds…";
            StudioSounds.refresh(() -> rebuildWidgets(), s -> session.status = s);
        });
        button("Hover: " + b.hover().name(), x, 112, half, () -> {
            StudioSettings.Behavior a = behavior();
            behavior(new StudioSettings.Behavior(a.sound(), a.volume(), a.pitch(), next(StudioSettings.Hover.values(), a.hover()), a.strength()), false);
            rebuildWidgets();
        });
        slider("Strength %", x + half + 6, 112, half, 0, 100, b.strength(), v -> { var a = behavior(); behavior(new StudioSettings.Behavior(a.sound(), a.volume(), a.pitch(), a.hover(), (int) v), true); });
        button("Animations: " + session.project().theme().animations(), x, 138, half, () -> {
            session.edit(p -> p.theme(p.theme().withAnimations(!p.theme().animations()))); rebuildWidgets();
        });
        button("Reduced motion: " + session.project().theme().reducedMotion(), x + half + 6, 138, half, () -> {
            session.edit(p -> p.theme(p.theme().withReducedMotion(!p.theme().reducedMotion()))); rebuildWidgets();
        });
        slider("Animation speed %", x, 164, half, 25, 200, session.project().theme().animationSpeed(), v -> session.gesture(p -> p.theme(p.theme().withAnimationSpeed((int) v))));
        button("Open sound folder", x + half + 6, 164, half, () -> Blaze3D.openPath(StudioSounds.folder()));
        // Writing the default behaviour brings back theme-following, which the status below
        // reports.
        button("Use theme effects", x, 190, w, () -> { behavior(StudioSettings.Behavior.defaults(), false); rebuildWidgets(); });
        footer();
        session.status = session.project().edits().behavior().followTheme()
                ? "Following the selected theme. Changing a control creates a custom override."
                : "Custom effects. Use theme effects restores curated sound and motion.";
    }

    @Override public void onFilesDrop(List<Path> paths) {
        // attempt handles any IOException thrown here. One bad file stops the loop, but files
        // already handled stay written and selected.
        attempt(() -> {
            Files.createDirectories(StudioSounds.folder());
            for (Path path : paths) {
                String name = path.getFileName().toString();
                if (!StudioSettings.validOgg(name)) throw new IOException("Drop OGG Vorbis sounds here.");
                // The size is checked before readAllBytes, so oversized files are never loaded
                // into memory.
                if (Files.size(path) > StudioFiles.SOUND_LIMIT) throw new IOException("Sound exceeds 8 MiB.");
                byte[] bytes = Files.readAllBytes(path);
                StudioFiles.validate(bytes, true);
                // The name comes from the hash of the bytes, so dropping the same content twice
                // writes to the same file.
                String file = "sound-" + StudioFiles.hash(bytes).substring(0, 24) + ".ogg";
                Files.write(StudioSounds.folder().resolve(file), bytes);
                // Each accepted file replaces the selected sound, so after a drop of several files
                // the last one is selected.
                session.edit(p -> p.edits(p.edits().withBehavior(new StudioSettings.Behavior("file:" + file, behavior().volume(), behavior().pitch(), behavior().hover(), behavior().strength()))));
            }
            StudioSounds.refresh(() -> rebuildWidgets(), s -> session.status = s);
        });
    }
}
