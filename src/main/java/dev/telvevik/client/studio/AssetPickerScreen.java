/*
 * Lets the user pick a media file for a background or a custom button image, import a new file by
 * typed path or drag-and-drop, and hand the choice back to the caller. The choice lives in
 * `selected`, which the cycle button, a finished import and the preview all read and write. "Use
 * selected" passes it to the accept callback and returns to the parent, while Cancel returns
 * without calling the callback. Imports run off the render thread and post their result back
 * through minecraft.execute. The busy flag blocks a second import, and blocks accepting, while one
 * is still running; `status` holds the single feedback line drawn near the bottom.
 */
package dev.telvevik.client.studio;

import com.mojang.blaze3d.Blaze3D;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.theme.media.MediaFiles;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class AssetPickerScreen extends Screen {
    private final Screen parent;
    private final boolean background;
    private final Consumer<String> accept;
    private String selected;
    private String status = "Drop a file here, or paste its full path and import.";
    private EditBox path;
    private boolean busy;

    public AssetPickerScreen(
            Screen parent, boolean background, String selected, Consumer<String> accept) {
        super(Component.literal(background ? "Background media" : "Custom button image"));
        this.parent = parent;
        this.background = background;
        this.selected = selected;
        this.accept = accept;
    }

    @Override
    protected void init() {
        // The panel is capped at 420 px and keeps a 12 px margin on each side in narrow windows; a
        // width of 300 gives w 276 and x 12.
        int w = Math.min(420, width - 24);
        int x = (width - w) / 2;
        ArrayList<String> options = new ArrayList<>();
        // Only button images get the empty entry, which the cycle button labels "Theme default";
        // backgrounds always need a real file.
        if (!background) options.add("");
        for (String file : BackgroundImages.files())
            if (background || MediaFiles.still(file)) options.add(file);
        // Keeps the current value selectable even when it is no longer in the folder, so the cycle
        // button can start on it.
        if (!options.contains(selected)) options.add(selected);
        if (options.isEmpty()) options.add("");
        addRenderableWidget(CycleButton.builder(s -> Component.literal(s.isEmpty()
                                ? "Theme default"
                                : s), () -> selected).withValues(options).displayOnlyValue()
                .create(
                        x,
                        34,
                        w,
                        20,
                        Component.literal("Media file"),
                        (b, v) -> selected = v));
        path = addRenderableWidget(
                new EditBox(font, x, 61, w, 20, Component.literal("Full file path")));
        path.setMaxLength(4096);
        addRenderableWidget(Button.builder(Component.literal("Import file"), b -> {
                    try {
                        // Surrounding whitespace is stripped before parsing; an invalid path
                        // throws here, and its message becomes the status line.
                        importFile(Path.of(path.getValue().strip()));
                    } catch (Exception e) {
                        status = e.getMessage();
                    }
                })
                .bounds(x, 87, (w - 6) / 2, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Open asset folder"), b -> {
                    try {
                        Files.createDirectories(BackgroundImages.folder());
                        Blaze3D.openPath(BackgroundImages.folder());
                    } catch (Exception e) {
                        status = e.getMessage();
                    }
                })
                .bounds(x + (w + 6) / 2, 87, (w - 6) / 2, 20)
                .build());
        // Ignored while an import runs, so an unfinished import cannot land after the screen has
        // closed with an older choice.
        addRenderableWidget(Button.builder(Component.literal("Use selected"), b -> {
                    if (!busy) {
                        accept.accept(selected);
                        minecraft.gui.setScreen(parent);
                    }
                })
                .bounds(width / 2 - 104, height - 28, 100, 20)
                .build());
        addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose())
                .bounds(width / 2 + 4, height - 28, 100, 20)
                .build());
    }

    private void importFile(Path file) {
        // Only one import at a time; a second click or drop during an import does nothing.
        if (busy) return;
        busy = true;
        status = "Importing...";
        // The copy runs on a pool thread; checked exceptions are wrapped in CompletionException so
        // they reach whenComplete.
        CompletableFuture.supplyAsync(() -> {
                    try {
                        return MediaFiles.importAsset(
                                file, BackgroundImages.folder(), background);
                    } catch (Exception e) {
                        throw new CompletionException(e);
                    }
                })
                .whenComplete((name, error) -> minecraft.execute(() -> {
                    busy = false;
                    if (error != null) {
                        // Unwraps the CompletionException added above, so the status shows the
                        // importer's own message.
                        Throwable cause = error.getCause() == null ? error : error.getCause();
                        status = cause.getMessage();
                    } else {
                        selected = name;
                        // Both caches are cleared so the new file shows up, and rebuildWidgets
                        // re-runs init so the cycle button lists it with `selected` already set to
                        // it.
                        BackgroundImages.clear();
                        StudioAssets.clear();
                        rebuildWidgets();
                        status = "Imported " + file.getFileName() + ". Choose Use selected to apply.";
                    }
                }));
    }

    /**
     * Drag-and-drop entry point; only a single dropped file is imported.
     */
    public void onFilesDrop(List<Path> files) {
        if (files.size() == 1) importFile(files.get(0));
        else status = "Drop one file at a time.";
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        g.centeredText(font, title, width / 2, 12, -1);
        // The preview is drawn only on windows at least 270 px tall; at exactly 270 the box is
        // min(300, width-24) by 90.
        if (height >= 270) {
            int w = Math.min(300, width - 24), h = Math.min(100, height - 180);
            var image = selected.isEmpty()
                    ? null
                    : BackgroundImages.get(selected, true);
            if (image != null) {
                // Fits the image inside the box while keeping its aspect: 1920x1080 in 300x100
                // gives min(0.156, 0.093) = 0.093, so about 177x100, centred horizontally at y
                // 115.
                double scale = Math.min(
                        (double) w / image.width(), (double) h / image.height());
                StudioAssets.draw(
                        g,
                        new StudioAssets.Texture(image.texture(), image.width(), image.height()),
                        (width - (int) (image.width() * scale)) / 2,
                        115,
                        (int) (image.width() * scale),
                        (int) (image.height() * scale),
                        1f);
            }
            // A load error for the selected file replaces the status on every frame while it
            // persists.
            String error = BackgroundImages.customError(selected);
            if (error != null) status = error;
        }
        // Status can be null when a caught exception had no message.
        String info = status == null ? "" : status;
        g.centeredText(
                font,
                font.plainSubstrByWidth(info, width - 24),
                width / 2,
                height - 43,
                0xFFC5CEE0);
    }
}
