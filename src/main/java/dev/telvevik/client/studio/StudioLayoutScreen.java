package dev.telvevik.client.studio;

import dev.telvevik.theme.studio.StudioSettings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * Editor for the menu shown by session.target: a click picks a binding, and a left-drag moves,
 * resizes or rotates it. Each drag sits between beginGesture on press and commitGesture on
 * release.
 */
public final class StudioLayoutScreen extends StudioPage {
    private StudioRuntime.Binding selected;
    private StudioSettings.Design start;
    private double downX, downY;
    private int startX, startY, startW, startH;
    private boolean dragging;
    private boolean snap = true;

    public StudioLayoutScreen(StudioSession session, Screen parent) { super("Menu layout editor", session, parent); }

    @Override protected void build() {
        // The target is re-initialised only when its size differs from this screen's or it has no
        // children. This recreates the Binding objects.
        if (session.target.width != width || session.target.height != height || session.target.children().isEmpty()) {
            // The key is read before re-initialising, so the selection can be found again among
            // the new bindings. If no binding has that key, the selection becomes null.
            var id = selected == null ? null : selected.key;
            session.target.init(minecraft, width, height);
            selected = StudioRuntime.bindings(session.target).stream().filter(b -> b.key.equals(id)).findFirst().orElse(null);
        }
        StudioRuntime.apply(session.target);
        // Four buttons with 4-pixel gaps share the row. For example, width = 350 gives (320) /
        // 4 = 80, and the cap is 95.
        int bw = Math.min(95, (width - 30) / 4);
        button("Inspector", 8, 28, bw, () -> { if (selected != null) open(new StudioButtonScreen(session, this, selected)); else session.status = "Click a menu button to select it."; });
        button("Next button", 12 + bw, 28, bw, () -> {
            var list = StudioRuntime.bindings(session.target);
            // indexOf returns -1 for a null or stale selection, so the choice wraps to the first
            // binding.
            if (!list.isEmpty()) selected = list.get((list.indexOf(selected) + 1) % list.size());
        });
        button("Snap: " + (snap ? "on" : "off"), 16 + bw * 2, 28, bw, () -> { snap = !snap; rebuildWidgets(); });
        button("Reset button", 20 + bw * 3, 28, bw, () -> { if (selected != null) { session.design(selected.screen, selected.key, null); StudioRuntime.apply(session.target); } });
        if (ReplayStudioButton.available(session.target)) {
            int replayWidth = Math.min(145, width - 16);
            // mouseClicked repeats this rectangle (width capped at 145 and width - 16, centred, 20
            // tall) to pass clicks through to it. Keep both in step.
            button("Replay: " + session.replayPreview.label, (width - replayWidth) / 2, height - 67, replayWidth, () -> {
                session.replayPreview = next(ReplayStudioButton.Preview.values(), session.replayPreview);
                selected = null;
                rebuildWidgets();
            });
        }
        footer();
        // Every rebuild replaces any earlier status message with this hint.
        session.status = "Drag: move · Shift-drag: resize · Ctrl-drag: rotate · right click: artwork";
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
        session.preview();
        session.target.extractRenderState(g, mx, my, tick);
        ReplayStudioButton.preview(session.target, g, mx, my);
        // The frame is drawn around the widget's centre and rotated by the design's
        // rotation. It is then shifted back by half the widget's size, so (0, 0) is the widget's
        // corner and the frame turns with the button.
        if (selected != null && selected.widget() != null) {
            var w = selected.widget(); var d = selected.design();
            g.pose().pushMatrix();
            g.pose().translate(w.getX() + w.getWidth() / 2.0f, w.getY() + w.getHeight() / 2.0f);
            g.pose().rotate((float) Math.toRadians(d.rotation()));
            g.pose().translate(-w.getWidth() / 2.0f, -w.getHeight() / 2.0f);
            g.outline(-2, -2, w.getWidth() + 4, w.getHeight() + 4, -9576227);
            g.fill(w.getWidth() - 2, w.getHeight() - 2, w.getWidth() + 3, w.getHeight() + 3, -9576227);
            g.pose().popMatrix();
        }
        // These bands are drawn after the target and before super, so the title, status and page
        // buttons cover the preview. Their heights, 53 and 48, are the bounds mouseClicked uses.
        g.fill(0, 0, width, 53, 0xe018202d);
        g.fill(0, height - 48, width, height, 0xe018202d);
        super.extractRenderState(g, mx, my, tick);
    }

    @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double x = event.x(), y = event.y();
        int button = event.button();
        // Clicks above 53, in the last 48 rows, or on the replay button go to the page's own
        // widgets.
        if (!(y >= 53 && y < height - 48 && !(ReplayStudioButton.available(session.target) && y >= height - 67
                && y < height - 47 && Math.abs(x - width / 2.0) <= Math.min(145, width - 16) / 2.0)))
            return super.mouseClicked(event, doubleClick);
        // Every click in the preview area replaces the selection. A miss clears it and still
        // consumes the click. A press while a drag runs is consumed and changes nothing.
        if (dragging) return true;
        selected = StudioRuntime.pick(session.target, x, y, true);
        if (selected == null) return true;
        if (button == 1) { open(new StudioArtScreen(session, this, selected)); return true; }
        if (button != 0) return true;
        var w = selected.widget();
        // The starting design and geometry are kept, so each drag step is computed from the press
        // point. Rounding therefore never builds up across events.
        start = selected.design();
        downX = x; downY = y; startX = w.getX(); startY = w.getY(); startW = w.getWidth(); startH = w.getHeight();
        session.history.beginGesture();
        dragging = true;
        return true;
    }

    @Override public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double x = event.x(), y = event.y();
        if (dragging && selected != null) {
            // If both modifier checks hold, rotation wins. The angle is measured around the
            // starting centre and is not wrapped into 0–360. Because y grows downward, a press
            // right of centre dragged to straight below adds +90.
            double cx = startX + startW / 2.0, cy = startY + startH / 2.0;
            int w = startW, h = startH; double angle = start.rotation();
            if (event.hasControlDown()) angle = start.rotation() + Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(downY - cy, downX - cx));
            else if (event.hasShiftDown()) { w = Math.max(8, (int) Math.round(startW + x - downX)); h = Math.max(8, (int) Math.round(startH + y - downY)); }
            else {
                // A resize keeps the stored centre and has a minimum size of 8. For example,
                // startW 100 dragged 30 to the right gives 130.
                cx += x - downX; cy += y - downY;
                // Snapping rounds the centre to a multiple of 4: 101.5 becomes 100. The centre is
                // later clamped to 0..1 of the screen, so 200 on a width of 400 is stored as 0.5.
                if (snap) { cx = Math.round(cx / 4) * 4L; cy = Math.round(cy / 4) * 4L; }
            }
            // The centre is stored as a fraction of the screen size.
            var d = start.layout(Math.max(0, Math.min(1, cx / width)), Math.max(0, Math.min(1, cy / height)), w, h,
                    angle, start.flipX(), start.flipY(), start.opacity(), start.layer());
            session.gesture(p -> p.edits(p.edits().withDesign(selected.screen, selected.key, d)));
            StudioRuntime.apply(session.target);
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override public boolean mouseReleased(MouseButtonEvent event) {
        // Any button release ends the drag and closes its gesture.
        if (dragging) { dragging = false; session.history.commitGesture(); return true; }
        return super.mouseReleased(event);
    }

    /**
     * Closing mid-drag clears the flag, and super commits the open gesture.
     */
    @Override public void onClose() { dragging = false; super.onClose(); }

    public StudioRuntime.Binding selected() { return selected; }
}
