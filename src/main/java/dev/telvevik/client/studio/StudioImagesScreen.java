/*
 * Edits a layered background canvas and turns it into a custom background image. build() lays out
 * the widgets for the current Page. Widget callbacks, mouse drags and file drops replace the
 * canvas inside session edits. updatePreview() re-renders a cached texture only when the canvas or
 * cropped source changes. Mouse press, drag and release share the start snapshot, the press
 * position and the dragging flag, and they wrap each drag in one history gesture that is begun on
 * press and committed on release. useBackground() composes the full-size canvas, writes it as a
 * PNG and points the theme background at that file.
 */
package dev.telvevik.client.studio;

import com.mojang.blaze3d.Blaze3D;

import dev.telvevik.client.BackgroundImages;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.BackgroundOptions;
import dev.telvevik.theme.media.MediaFiles;
import dev.telvevik.theme.studio.EditorTransform;
import dev.telvevik.theme.studio.ImageComposer;
import dev.telvevik.theme.studio.StudioFiles;
import dev.telvevik.theme.studio.StudioSettings;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.DoubleConsumer;

import javax.imageio.ImageIO;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/** Interactive layered background editor with crop, transform, canvas, and preview merging. */
public final class StudioImagesScreen extends StudioPage {
    /**
     * The active tab; it decides which widgets build() adds, what is drawn, and how drags are
     * read.
     */
    private Page page = Page.COMPOSE;
    /**
     * selected is an index into the canvas layers, where -1 means no layer is selected;
     * sourceIndex points into sources() for the next "Add image".
     */
    private int selected = -1, sourceIndex;
    /**
     * The uploaded preview texture, and the key it was rendered from; updatePreview() compares the
     * keys to avoid re-rendering on every frame.
     */
    private StudioAssets.Texture preview;
    private Object previewKey;
    private boolean dragging;
    /**
     * Screen coordinates of the mouse press that started the current drag.
     */
    private double downX, downY;
    /**
     * Snapshot of the layer at press time; each drag event applies its total offset to this
     * snapshot, so offsets do not pile up across events.
     */
    private StudioSettings.ImageLayer start;
    /**
     * Latest normalized drag point while cropping, used only to draw the crop rectangle.
     */
    private StudioSettings.Point cropEnd;

    public StudioImagesScreen(StudioSession s, Screen p) { super("Background image studio", s, p); }
    private StudioSettings.Canvas canvas() { return session.project().edits().canvas(); }
    /**
     * Lists built-in scenery ids as "builtin:<id>", then the still media files in the backgrounds
     * folder as "file:<name>", in that order.
     */
    private List<String> sources() {
        List<String> out = new ArrayList<>();
        for (BackgroundOptions.Source source : BackgroundOptions.Source.scenery())
            out.add("builtin:" + source.id());
        BackgroundImages.files().stream().filter(MediaFiles::still).forEach(file -> out.add("file:" + file));
        return out;
    }
    /**
     * Returns null rather than throwing when the index is -1 or stale after layers were removed.
     */
    private StudioSettings.ImageLayer selected() {
        return selected >= 0 && selected < canvas().layers().size() ? canvas().layers().get(selected) : null;
    }

    /**
     * Copies the layer list, swaps in the updated layer at the selected index and stores a new
     * canvas. When gesture is true the change joins the open history gesture, as with sliders and
     * drags; otherwise it becomes a single edit. With no valid selection it does nothing.
     */
    private void layer(StudioSettings.ImageLayer updated, boolean gesture) {
        List<StudioSettings.ImageLayer> layers = new ArrayList<>(canvas().layers());
        if (selected < 0 || selected >= layers.size()) return;
        layers.set(selected, updated);
        StudioSettings.Canvas next = canvas().layers(layers);
        if (gesture) session.gesture(p -> p.edits(p.edits().withCanvas(next)));
        else session.edit(p -> p.edits(p.edits().withCanvas(next)));
    }
    /**
     * On the crop page the box follows the selected source image's proportions, so that normalized
     * crop points map onto the source; if the image can't be loaded, it falls back to the canvas
     * ratio.
     */
    private double aspect() {
        if (page == Page.CROP && selected() != null) {
            try {
                BufferedImage image = StudioAssets.image(selected().source());
                return (double) image.getWidth() / image.getHeight();
            } catch (Exception ignored) { }
        }
        return (double) canvas().width() / canvas().height();
    }
    /**
     * Fits the preview box into the screen. For example, with a 600x400 screen and a 1920x1080
     * canvas: max(20, 230) * 1.778 = 409, and min(572, 409) = 409 wide. ch() then gives round(409
     * / 1.778) = 230, and cx() gives (600 - 409) / 2 = 95.
     */
    private int cw() { return Math.max(16, Math.min(width - 28, (int) Math.round(Math.max(20, height - 170) * aspect()))); }
    private int ch() { return Math.max(16, Math.min(height - 170, (int) Math.round(cw() / aspect()))); }
    private int cx() { return (width - cw()) / 2; }
    private int cy() { return 86; }
    public CanvasArea canvasArea() { return new CanvasArea(cx(), cy(), cw(), ch()); }
    private boolean inCanvas(double x, double y) { return x >= cx() && x < cx() + cw() && y >= cy() && y < cy() + ch(); }
    /**
     * Converts screen coordinates to 0..1 fractions of the preview box, clamped, so a drag past
     * the edge pins to 0 or 1.
     */
    private StudioSettings.Point point(double x, double y) {
        return new StudioSettings.Point(Math.max(0, Math.min(1, (x - cx()) / cw())), Math.max(0, Math.min(1, (y - cy()) / ch())));
    }

    /**
     * Called again through rebuildWidgets() after any change of tab or selection, so the labels
     * and field values always show the current state.
     */
    @Override protected void build() {
        int x = left(), w = area(), quarter = (w - 12) / 4, half = (w - 6) / 2;
        for (Page candidate : Page.values()) {
            // Four equal tabs, one per Page; the tab for the current page is disabled.
            Button tab = button(candidate.name().toLowerCase(), x + candidate.ordinal() * (quarter + 4), 30,
                    quarter, () -> { page = candidate; rebuildWidgets(); });
            tab.active = candidate != page;
        }
        if (page == Page.COMPOSE || page == Page.CROP) {
            // Clamps sourceIndex in case the file list shrank since the last build.
            List<String> sources = sources(); sourceIndex = Math.min(sourceIndex, sources.size() - 1);
            button(sources.get(sourceIndex).replace("builtin:", ""), x, 56, quarter, () -> {
                sourceIndex = (sourceIndex + 1) % sources().size(); rebuildWidgets();
            });
            button("Add image", x + quarter + 4, 56, quarter, () -> {
                // Caps the canvas at 32 layers and reports the limit in the status line instead of
                // adding.
                if (canvas().layers().size() >= 32) { session.status = "Use up to 32 layers."; return; }
                List<StudioSettings.ImageLayer> layers = new ArrayList<>(canvas().layers());
                layers.add(StudioSettings.ImageLayer.full(sources().get(sourceIndex)));
                // The new layer is appended, so it sits on top in hit testing, and it becomes the
                // selection.
                selected = layers.size() - 1;
                session.edit(p -> p.edits(p.edits().withCanvas(canvas().layers(layers)))); rebuildWidgets();
            });
            button("Layer " + (selected + 1), x + 2 * (quarter + 4), 56, quarter, () -> {
                // Cycles the selection through the layers and wraps to the first; from -1 it goes
                // to layer 0.
                if (!canvas().layers().isEmpty()) selected = (selected + 1) % canvas().layers().size(); rebuildWidgets();
            });
            button("Delete layer", x + 3 * (quarter + 4), 56, quarter, () -> {
                if (selected() == null) return;
                List<StudioSettings.ImageLayer> layers = new ArrayList<>(canvas().layers()); layers.remove(selected);
                // Keeps the selection on the same index, or on the new last layer; it drops to -1
                // when the list becomes empty.
                selected = Math.min(selected, layers.size() - 1);
                session.edit(p -> p.edits(p.edits().withCanvas(canvas().layers(layers)))); rebuildWidgets();
            });
        } else if (page == Page.LAYER) {
            StudioSettings.ImageLayer l = selected(); if (l != null) {
                // Fields show percent but layers store fractions, hence the scaling by 100. Each
                // callback re-reads selected() instead of capturing l, so it merges with any
                // change made since the build.
                numeric("Left %", l.x() * 100, x, 64, half, v -> layer(selected().place(v / 100, selected().y(), selected().width(), selected().height(), selected().rotation(), selected().opacity(), selected().flipX(), selected().flipY()), false));
                numeric("Top %", l.y() * 100, x + half + 6, 64, half, v -> layer(selected().place(selected().x(), v / 100, selected().width(), selected().height(), selected().rotation(), selected().opacity(), selected().flipX(), selected().flipY()), false));
                numeric("Width %", l.width() * 100, x, 98, half, v -> layer(selected().place(selected().x(), selected().y(), v / 100, selected().height(), selected().rotation(), selected().opacity(), selected().flipX(), selected().flipY()), false));
                numeric("Height %", l.height() * 100, x + half + 6, 98, half, v -> layer(selected().place(selected().x(), selected().y(), selected().width(), v / 100, selected().rotation(), selected().opacity(), selected().flipX(), selected().flipY()), false));
                // Sliders pass gesture = true so that a slider movement groups with the open
                // history gesture, unlike typed fields and flip buttons.
                slider("Rotation", x, 124, half, -180, 180, l.rotation(), v -> layer(selected().place(selected().x(), selected().y(), selected().width(), selected().height(), v, selected().opacity(), selected().flipX(), selected().flipY()), true));
                slider("Opacity %", x + half + 6, 124, half, 0, 100, l.opacity(), v -> layer(selected().place(selected().x(), selected().y(), selected().width(), selected().height(), selected().rotation(), (int) v, selected().flipX(), selected().flipY()), true));
                button("Flip X", x, 150, half, () -> layer(selected().place(selected().x(), selected().y(), selected().width(), selected().height(), selected().rotation(), selected().opacity(), !selected().flipX(), selected().flipY()), false));
                button("Flip Y", x + half + 6, 150, half, () -> layer(selected().place(selected().x(), selected().y(), selected().width(), selected().height(), selected().rotation(), selected().opacity(), selected().flipX(), !selected().flipY()), false));
                // Swaps the layer with its neighbour; index 0 is tested last when picking, so
                // lower indices lie further back.
                button("Send backward", x, 176, half, () -> reorder(-1)); button("Bring forward", x + half + 6, 176, half, () -> reorder(1));
            }
        } else {
            numeric("Canvas width (pixels)", canvas().width(), x, 64, half, v -> session.edit(p -> p.edits(p.edits().withCanvas(new StudioSettings.Canvas((int) v, canvas().height(), canvas().rgb(), canvas().layers())))));
            numeric("Canvas height (pixels)", canvas().height(), x + half + 6, 64, half, v -> session.edit(p -> p.edits(p.edits().withCanvas(new StudioSettings.Canvas(canvas().width(), (int) v, canvas().rgb(), canvas().layers())))));
            color("Canvas fill", canvas().rgb(), x, 98, w, v -> session.edit(p -> p.edits(p.edits().withCanvas(new StudioSettings.Canvas(canvas().width(), canvas().height(), v, canvas().layers())))));
            // Resets the selection as well, since every index becomes invalid.
            button("Clear all image layers", x, 124, w, () -> { session.edit(p -> p.edits(p.edits().withCanvas(canvas().layers(List.of())))); selected = -1; });
            button("Open PNG folder", x, 150, w, () -> Blaze3D.openPath(BackgroundImages.folder()));
        }
        // Merging isn't offered on the layer page, which has no preview box.
        if (page != Page.LAYER) button("Use merged background", x, height - 76, w, () -> attempt(this::useBackground));
        footer();
        session.status = page == Page.CROP ? "Choose a layer, then drag a crop rectangle across its source image." :
                "Compose: drag to move \u00b7 Shift-drag to resize \u00b7 Ctrl-drag to rotate \u00b7 PNG files can be dropped here.";
    }

    private void numeric(String label, double value, int x, int y, int width, DoubleConsumer changed) {
        // Shows the value with one decimal in Locale.ROOT, so the decimal separator is always a
        // dot; text that doesn't parse is ignored, so the last valid value stays.
        field(label, String.format(Locale.ROOT, "%.1f", value), x, y, width, text -> {
            try { changed.accept(number(text)); } catch (IllegalArgumentException ignored) { }
        });
    }
    private void reorder(int delta) {
        // delta is -1 or +1; moves past either end are ignored.
        int destination = selected + delta;
        if (selected < 0 || destination < 0 || destination >= canvas().layers().size()) return;
        List<StudioSettings.ImageLayer> layers = new ArrayList<>(canvas().layers());
        Collections.swap(layers, selected, destination); selected = destination;
        session.edit(p -> p.edits(p.edits().withCanvas(canvas().layers(layers))));
    }
    private int selectedIndex() { return selected; }

    /**
     * Composes at the canvas's full pixel size and PNG-encodes it. The file name comes from the
     * first 24 characters of the content hash, so identical merges reuse one name. The theme is
     * then switched to that custom file, stretched at zoom 100, and the background cache is
     * cleared so the new file is picked up.
     */
    private void useBackground() throws Exception {
        BufferedImage merged = ImageComposer.compose(canvas(), StudioAssets::image);
        ByteArrayOutputStream output = new ByteArrayOutputStream(); ImageIO.write(merged, "PNG", output);
        byte[] bytes = output.toByteArray(); String name = "merged-" + StudioFiles.hash(bytes).substring(0, 24) + ".png";
        Files.createDirectories(BackgroundImages.folder()); Files.write(BackgroundImages.folder().resolve(name), bytes);
        session.edit(p -> p.theme(p.theme().withBackground(p.theme().background().withSource(BackgroundOptions.Source.CUSTOM)
                .withFile(name).withFit(BackgroundOptions.Fit.STRETCH).withZoom(100))));
        BackgroundImages.clear();
        session.status = "Merged PNG is ready. Save & apply in Advanced Studio to keep it.";
    }

    private void updatePreview() {
        // The key is the source string when cropping and the canvas value otherwise, so any edit
        // that produces a new, unequal canvas triggers a re-render.
        Object key = page == Page.CROP && selected() != null ? selected().source() : canvas();
        if (Objects.equals(key, previewKey)) return;
        // Releases the old texture before rendering the new one; if rendering fails, preview stays
        // null and the error message goes to the status line.
        StudioAssets.release(preview); preview = null; previewKey = key;
        try {
            BufferedImage image;
            if (page == Page.CROP && selected() != null) image = StudioAssets.image(selected().source());
            else {
                // Renders the preview at most 768 wide, keeping the canvas ratio, with the height
                // clamped to 64..4096. For example, 1920x1080 gives pw = 768 and ph = 1080 * 768 /
                // 1920 = 432.
                StudioSettings.Canvas c = canvas(); int pw = Math.min(768, c.width());
                int ph = Math.max(64, Math.min(4096, (int) Math.round((double) c.height() * pw / c.width())));
                image = ImageComposer.compose(new StudioSettings.Canvas(pw, ph, c.rgb(), c.layers()), StudioAssets::image);
            }
            preview = StudioAssets.upload(image);
        } catch (Exception error) { session.status = error.getMessage(); }
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        if (page == Page.COMPOSE || page == Page.CROP) {
            updatePreview(); StudioAssets.draw(g, preview, cx(), cy(), cw(), ch(), 1);
            g.outline(cx() - 1, cy() - 1, cw() + 2, ch() + 2, 0xFF526C86);
            // Outlines the selected layer's unrotated box in the compose view.
            StudioSettings.ImageLayer l = selected(); if (l != null && page == Page.COMPOSE)
                g.outline(cx() + (int) (l.x() * cw()), cy() + (int) (l.y() * ch()), (int) (l.width() * cw()), (int) (l.height() * ch()), 0xFF71E3D8);
            if (page == Page.CROP && dragging && cropEnd != null) {
                StudioSettings.Point a = point(downX, downY);
                // Draws the crop rectangle between the press point and cropEnd, from the smaller
                // corner, and at least 1 pixel in each direction.
                g.outline(cx() + (int) (Math.min(a.x(), cropEnd.x()) * cw()), cy() + (int) (Math.min(a.y(), cropEnd.y()) * ch()),
                        Math.max(1, (int) (Math.abs(a.x() - cropEnd.x()) * cw())), Math.max(1, (int) (Math.abs(a.y() - cropEnd.y()) * ch())), 0xFFFFBA65);
            }
        }
        super.extractRenderState(g, mx, my, pt);
        if (page == Page.LAYER && selected() != null) {
            g.text(font, "Left % / Top %", left(), 54, ThemeRenderer.textArgb(0xB4BDCE), false);
            g.text(font, "Width % / Height %", left(), 88, ThemeRenderer.textArgb(0xB4BDCE), false);
        }
        if (page == Page.CANVAS) {
            g.text(font, "Canvas width / height (pixels)", left(), 54, ThemeRenderer.textArgb(0xB4BDCE), false);
        }
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        // Only left clicks inside the preview box on the compose or crop page are handled here;
        // other clicks go to the widgets.
        if (button == 0 && (page == Page.COMPOSE || page == Page.CROP) && inCanvas(mx, my)) {
            StudioSettings.Point p = point(mx, my); if (page == Page.COMPOSE) {
                // Tests from the last layer to the first, so the topmost layer under the cursor
                // wins. On the crop page the current selection is kept.
                selected = -1; for (int i = canvas().layers().size() - 1; i >= 0; i--) {
                    // Builds the layer's rotation and flip about its centre, in preview pixels.
                    // Inverting it maps the click back into the layer's unrotated frame, so the
                    // plain box test works on rotated layers.
                    StudioSettings.ImageLayer l = canvas().layers().get(i); EditorTransform transform = EditorTransform.of(
                            (l.x() + l.width() / 2) * cw(), (l.y() + l.height() / 2) * ch(), l.rotation(), l.flipX(), l.flipY(),
                            StudioSettings.Hover.NONE, 0, 0, 0, false);
                    EditorTransform.XY q = transform.inverse(mx - cx(), my - cy());
                    if (q.x() >= l.x() * cw() && q.y() >= l.y() * ch() && q.x() < (l.x() + l.width()) * cw() &&
                            q.y() < (l.y() + l.height()) * ch()) { selected = i; break; }
                }
                rebuildWidgets();
            }
            if (selected() != null) {
                // Starts a drag only when a layer is selected. The press opens a history gesture,
                // and mouseReleased commits it.
                start = selected(); downX = mx; downY = my; cropEnd = p; dragging = true; session.history.beginGesture();
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }
    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        if (!dragging) return super.mouseDragged(event, dx, dy); StudioSettings.Point p = point(mx, my);
        if (page == Page.CROP) cropEnd = p;
        else {
            // Offsets are measured from the press point as fractions of the preview box; for
            // example, a 40 pixel move on a 400 pixel box gives deltaX = 0.1.
            double deltaX = (mx - downX) / cw(), deltaY = (my - downY) / ch(), nx = start.x(),
                    ny = start.y(), nw = start.width(), nh = start.height(), angle = start.rotation();
            // Ctrl rotates by 180 degrees per full box width, so 0.1 gives 18 degrees. Shift grows
            // the size, with each side kept at least 0.01. A plain drag moves the layer.
            if (event.hasControlDown()) angle += deltaX * 180;
            else if (event.hasShiftDown()) { nw = Math.max(0.01, nw + deltaX); nh = Math.max(0.01, nh + deltaY); }
            else { nx += deltaX; ny += deltaY; }
            layer(start.place(nx, ny, nw, nh, angle, start.opacity(), start.flipX(), start.flipY()), true);
        }
        return true;
    }
    @Override public boolean mouseReleased(MouseButtonEvent event) {
        double mx = event.x(), my = event.y();
        int button = event.button();
        if (!dragging) return super.mouseReleased(event); if (page == Page.CROP) {
            // Normalizes the rectangle so either drag direction works. The values are fractions of
            // the source image, because aspect() matches the box to it on this page.
            StudioSettings.Point a = point(downX, downY), b = point(mx, my);
            double x = Math.min(a.x(), b.x()), y = Math.min(a.y(), b.y()), w = Math.abs(a.x() - b.x()),
                    h = Math.abs(a.y() - b.y());
            // Ignores near-zero crops, such as a simple click without a drag.
            if (w > 0.002 && h > 0.002) layer(start.crop(x, y, w, h), true);
        }
        // Always ends the drag and commits the gesture, even when a crop was too small to apply.
        dragging = false; session.history.commitGesture(); return true;
    }
    /**
     * Frees the preview texture when the screen closes; clearing the key forces a fresh render if
     * the screen is shown again.
     */
    @Override public void removed() { StudioAssets.release(preview); preview = null; previewKey = null; }
    @Override public void onFilesDrop(List<Path> paths) {
        // Imports each dropped file into the backgrounds folder and adds it as a full-canvas
        // layer; each file is its own edit, and the last one stays selected. Both image caches are
        // then cleared so the new files can be found.
        attempt(() -> {
            Files.createDirectories(BackgroundImages.folder());
            for (Path path : paths) {
                String name = MediaFiles.importAsset(path, BackgroundImages.folder(), false);
                List<StudioSettings.ImageLayer> layers = new ArrayList<>(canvas().layers());
                layers.add(StudioSettings.ImageLayer.full("file:" + name)); selected = layers.size() - 1;
                session.edit(p -> p.edits(p.edits().withCanvas(canvas().layers(layers))));
            }
            BackgroundImages.clear(); StudioAssets.clear(); rebuildWidgets(); session.status = "Custom PNG layers imported.";
        });
    }
    private enum Page { COMPOSE, CROP, LAYER, CANVAS }
    /**
     * Screen rectangle of the preview box, as computed by cx(), cy(), cw() and ch().
     */
    public record CanvasArea(int x, int y, int width, int height) {}
}
