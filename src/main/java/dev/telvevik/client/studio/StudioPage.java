/*
 * Shared base for studio editor pages: helpers add 20-pixel-tall buttons, text fields, sliders and
 * colour buttons that call back into the page, plus a centred Back/Undo/Redo footer and a common
 * content column. Sliders wrap each drag in a session history gesture, beginning it on press and
 * committing it on release, so one drag becomes one undo step. Keyboard shortcuts and footer
 * buttons route undo and redo to the session and then rebuild the widgets so they show the
 * restored values. Actions that can throw run through attempt, which reports the failure in
 * session.status.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.ColorPickerScreen;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.ColorRole;
import dev.telvevik.theme.Palette;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

import org.lwjgl.glfw.GLFW;

/**
 * Base for studio pages. Each time init() runs, session.preview() runs first and then the
 * subclass adds its widgets in build().
 */
public abstract class StudioPage extends StudioScreenBase {
    protected final StudioSession session;
    /**
     * Screen that onClose returns to.
     */
    protected final Screen parent;

    protected StudioPage(String title, StudioSession session, Screen parent) {
        super(Component.literal(title));
        this.session = session;
        this.parent = parent;
    }

    @Override protected void init() {
        session.preview();
        build();
    }

    public final StudioSession session() { return session; }

    protected abstract void build();

    /**
     * The width is raised to at least 20, so w = 10 still gives a 20 by 20 button.
     */
    protected Button button(String text, int x, int y, int w, Runnable action) {
        return addRenderableWidget(Button.builder(Component.literal(text), b -> action.run())
                .bounds(x, y, Math.max(20, w), 20).build());
    }

    protected Button quietButton(String text, int x, int y, int w, Runnable action) {
        // A button that plays no click sound.
        return addRenderableWidget(new Button.Plain(x, y, w, 20, Component.literal(text), b -> action.run(), Supplier::get) {
            @Override public void playDownSound(SoundManager sounds) { }
        });
    }

    /**
     * The value is set before the responder is attached, so filling in the starting text does not
     * call edit. The responder then runs on each later change, and the text is capped at 256
     * characters.
     */
    protected EditBox field(String label, String value, int x, int y, int w, Consumer<String> edit) {
        var f = new EditBox(this.font, x, y, w, 20, Component.literal(label));
        f.setMaxLength(256);
        f.setValue(value);
        f.setTooltip(Tooltip.create(Component.literal(label)));
        f.setResponder(edit);
        addRenderableWidget(f);
        return f;
    }

    protected void slider(String label, int x, int y, int w, double min, double max, double value, DoubleConsumer edit) {
        // The start position maps value onto 0..1. For example, min 0, max 200 and value 50 give
        // 0.25. Callers need max > min. The label and edit map value back with min + value *
        // (max - min), rounded, so the edit stores the number the label shows.
        addRenderableWidget(new AbstractSliderButton(x, y, w, 20, Component.empty(), (value - min) / (max - min)) {
            private boolean dragging;
            { updateMessage(); }
            @Override protected void updateMessage() { setMessage(Component.literal(label + ": " + Math.round(min + this.value * (max - min)))); }
            @Override protected void applyValue() { edit.accept(Math.round(min + this.value * (max - min))); }
            // Whether this press starts a drag is decided before super handles it, so the gesture
            // is already open when super applies the clicked value. If super turns the click down,
            // the gesture is cancelled so no empty step stays open.
            @Override public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
                double mouseX = event.x(), mouseY = event.y();
                int button = event.button();
                dragging = button == 0 && this.active && this.visible && isMouseOver(mouseX, mouseY);
                if (dragging) session.history.beginGesture();
                boolean accepted = super.mouseClicked(event, doubleClick);
                if (dragging && !accepted) {
                    dragging = false;
                    session.history.cancelGesture();
                }
                return accepted;
            }
            // The gesture is committed after super has handled the release, and the preview is
            // refreshed afterwards.
            @Override public boolean mouseReleased(MouseButtonEvent event) {
                boolean result = super.mouseReleased(event);
                if (dragging) {
                    dragging = false;
                    session.history.commitGesture();
                    session.preview();
                }
                return result;
            }
        });
    }

    /**
     * The picker gets the project theme with its ACCENT role set to rgb and edits that role, so it
     * starts from this colour whichever role the caller changes. The chosen colour goes to edit.
     */
    protected void color(String label, int rgb, int x, int y, int w, IntConsumer edit) {
        button(label + " " + Palette.hex(rgb), x, y, w, () ->
                minecraft.gui.setScreen(new ColorPickerScreen(this, session.project().theme().withColor(ColorRole.ACCENT, rgb), ColorRole.ACCENT, edit)));
    }

    /**
     * Three buttons with 6-pixel gaps, centred and capped at 110 wide. For example, width = 350
     * gives (318) / 3 = 106 and x = (350 - 330) / 2 = 10.
     */
    protected void footer() {
        int bw = Math.min(110, (width - 32) / 3);
        int x = (width - (bw * 3 + 12)) / 2;
        button("Back", x, height - 28, bw, this::onClose);
        button("Undo", x + bw + 6, height - 28, bw, () -> { session.undo(); rebuildWidgets(); });
        button("Redo", x + 2 * (bw + 6), height - 28, bw, () -> { session.redo(); rebuildWidgets(); });
    }

    /**
     * The content column is at most 480 wide and keeps at least 12 pixels on each side. Width 600
     * gives area 480 and left 60, and width 300 gives area 276 and left 12.
     */
    protected int left() { return Math.max(12, (width - Math.min(480, width - 24)) / 2); }
    protected int area() { return Math.min(480, width - 24); }

    protected void open(Screen screen) { minecraft.gui.setScreen(screen); }

    /**
     * Any Exception is caught. Its message becomes the status, or its class's simple name when the
     * message is null, and the stack trace is logged as a warning.
     */
    protected void attempt(IO action) {
        try { action.run(); }
        catch (Exception exception) {
            session.status = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            com.mojang.logging.LogUtils.getLogger().warn("Menu Themes studio action failed", exception);
        }
    }

    /**
     * A gesture still open when the page is left is committed before the parent screen returns.
     */
    @Override public void onClose() { session.history.commitGesture(); open(parent); }

    @Override public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Ctrl+Z undoes, or redoes when Shift is also held. Ctrl+Y also redoes. The page rebuilds
        // after either.
        if (event.hasControlDown() && key == GLFW.GLFW_KEY_Z) { if (event.hasShiftDown()) session.redo(); else session.undo(); rebuildWidgets(); return true; }
        if (event.hasControlDown() && key == GLFW.GLFW_KEY_Y) { session.redo(); rebuildWidgets(); return true; }
        return super.keyPressed(event);
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
        // The title is drawn before super, so the widgets are painted over it. The status text is
        // cut to fit width - 24 pixels, and never less than 20.
        g.centeredText(font, title, width / 2, 10, ThemeRenderer.textArgb(0xffffff));
        // The status line is shown only on tall screens, the hub and the layout editor.
        if (height >= 280 || this instanceof StudioHubScreen || this instanceof StudioLayoutScreen)
            g.centeredText(font, font.plainSubstrByWidth(session.status, Math.max(20, width - 24)), width / 2, height - 43, ThemeRenderer.textArgb(0xb4bdce));
        super.extractRenderState(g, mx, my, tick);
    }

    /**
     * Matches by identity and wraps from the last value to the first. A current value that isn't
     * in the array, null included, gives values[0].
     */
    protected static <T> T next(T[] values, T current) {
        for (int i = 0; i < values.length; i++) if (values[i] == current) return values[(i + 1) % values.length];
        return values[0];
    }

    /**
     * parseDouble throws NumberFormatException on text that isn't a number. It accepts "NaN" and
     * "Infinity", which the finite check then turns down.
     */
    protected static double number(String text) {
        double value = Double.parseDouble(text);
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Use a finite number.");
        return value;
    }

    /**
     * Like Runnable, but it may throw checked exceptions, which attempt catches.
     */
    @FunctionalInterface protected interface IO { void run() throws Exception; }
}
