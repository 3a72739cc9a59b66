/*
 * Manages saved projects and share packs. It lists .json files in the projects folder, lets the
 * user cycle through them and load one into the session, and saves the current project under a
 * file name built from its name. It also exports the project and its custom images and sounds as a
 * ZIP in the share folder, and imports one from there or from a dropped file. Steps that can fail
 * run through attempt, so their errors appear as the status. The chosen file names live in fields
 * and survive rebuildWidgets, while the file list is read again on each build.
 */
package dev.telvevik.client.studio;

import com.mojang.blaze3d.Blaze3D;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioStore;

import java.nio.file.Files;

import net.minecraft.client.gui.screens.Screen;

public final class StudioProjectsScreen extends StudioPage {
    private String projectFile = "", shareFile = "my-theme.zip";

    public StudioProjectsScreen(StudioSession session, Screen parent) { super("Saved projects & sharing", session, parent); }

    /**
     * Creates the folder if needed, then keeps regular files whose names end in suffix, sorted by
     * name and at most 256. Any failure gives an empty list, which the picker shows as no saved
     * projects.
     */
    private java.util.List<String> files(java.nio.file.Path directory, String suffix) {
        try {
            Files.createDirectories(directory);
            try (var files = Files.list(directory)) {
                return files.filter(Files::isRegularFile).map(p -> p.getFileName().toString())
                .filter(s -> s.endsWith(suffix)).sorted().limit(256).toList();
            }
        } catch (Exception ignored) { return java.util.List.of(); }
    }

    /**
     * Each character other than letters, digits, _ and - becomes _, and the stem is cut to 40. The
     * first 8 characters of a hash of the full UTF-8 name are appended, so "a b" and "a/b" share
     * the stem "a_b" but get different suffixes unless those 8 characters happen to match.
     */
    private static String fileName(String name) {
        String stem = name.replaceAll("[^a-zA-Z0-9_-]", "_");
        return stem.substring(0, Math.min(40, stem.length())) + "-"
                + StudioFiles.hash(name.getBytes(java.nio.charset.StandardCharsets.UTF_8)).substring(0, 8) + ".json";
    }

    @Override protected void build() {
        int x = left(), w = area(), half = (w - 6) / 2;
        field("Project name", session.project().name(), x, 34, w, s -> {
            // A name the project refuses leaves the old name in place, while the field keeps the
            // typed text.
            try { session.edit(p -> p.name(s)); } catch (IllegalArgumentException ignored) { }
        });
        var files = files(StudioManager.projects(), ".json");
        // Picks the first listed file when none is chosen yet.
        if (projectFile.isEmpty() && !files.isEmpty()) projectFile = files.get(0);
        button(projectFile.isEmpty() ? "No saved projects" : projectFile, x, 60, half, () -> {
            var options = files(StudioManager.projects(), ".json");
            // The list is read again on each click. If the current file has gone, indexOf gives -1
            // and the next index is 0, so the cycle restarts at the first file.
            if (!options.isEmpty()) projectFile = options.get((options.indexOf(projectFile) + 1) % options.size());
            rebuildWidgets();
        });
        button("Load project", x + half + 6, 60, half, () -> attempt(() -> {
            if (projectFile.isEmpty()) throw new java.io.IOException("Save a project first.");
            var p = StudioStore.load(StudioManager.projects().resolve(projectFile));
            session.edit(old -> p); session.status = "Project loaded into preview."; rebuildWidgets();
        }));
        button("Save named project", x, 86, half, () -> attempt(() -> {
            StudioStore.save(StudioManager.projects().resolve(fileName(session.project().name())), session.project());
            // The picker is pointed at the file just written.
            projectFile = fileName(session.project().name()); rebuildWidgets(); session.status = "Named project saved.";
        }));
        button("Open projects folder", x + half + 6, 86, half, () -> Blaze3D.openPath(StudioManager.projects()));
        field("ZIP filename in share folder", shareFile, x, 120, w, s -> shareFile = s);
        button("Export complete ZIP", x, 146, half, () -> attempt(() -> {
            StudioFiles.exportPack(sharePath(), session.project(), BackgroundImages.folder(), StudioSounds.folder());
            session.status = "Exported " + shareFile + " with its custom images and sounds.";
        }));
        button("Import ZIP preview", x + half + 6, 146, half, () -> attempt(() -> importZip(sharePath())));
        button("Open share folder", x, 172, half, () -> Blaze3D.openPath(StudioManager.shares()));
        button("Copy project JSON", x + half + 6, 172, half, () -> {
            minecraft.keyboardHandler.setClipboard(StudioStore.json(session.project())); session.status = "Copied project JSON. Use ZIP to include custom assets.";
        });
        footer();
    }

    /**
     * Turns down blank names, any slash or backslash, a leading dot (which also covers ".."), and
     * names that don't end in .zip in any letter case. "Pack.ZIP" passes and "../x.zip" fails.
     */
    private java.nio.file.Path sharePath() throws java.io.IOException {
        if (shareFile.isBlank() || shareFile.contains("/") || shareFile.contains("\\") || shareFile.startsWith(".") || !shareFile.toLowerCase(java.util.Locale.ROOT).endsWith(".zip"))
            throw new java.io.IOException("Enter a ZIP filename without folders.");
        Files.createDirectories(StudioManager.shares());
        return StudioManager.shares().resolve(shareFile);
    }

    /**
     * The pack is read with the image and sound folders passed in, and the whole project is
     * replaced. The asset and background caches are then cleared, and the sound refresh rebuilds
     * the page when done or reports its message as the status.
     */
    private void importZip(java.nio.file.Path file) throws Exception {
        var p = StudioFiles.importPack(file, BackgroundImages.folder(), StudioSounds.folder());
        session.edit(old -> p); StudioAssets.clear(); BackgroundImages.clear();
        session.status = "Imported preview. Save & apply to activate it."; StudioSounds.refresh(() -> rebuildWidgets(), s -> session.status = s);
    }

    /**
     * Exactly one dropped path is needed. Zero or several paths are reported through attempt like
     * any other error.
     */
    @Override public void onFilesDrop(java.util.List<java.nio.file.Path> paths) {
        attempt(() -> { if (paths.size() != 1) throw new java.io.IOException("Drop one Menu Themes project ZIP."); importZip(paths.get(0)); });
    }
}
