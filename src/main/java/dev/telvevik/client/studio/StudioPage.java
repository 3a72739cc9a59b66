package dev.telvevik.client.studio;

import dev.telvevik.client.ColorPickerScreen;
import dev.telvevik.theme.ColorRole;
import dev.telvevik.theme.Palette;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;

/**
 * Base for studio pages. Each time m_7856_ runs, session.preview() runs first and then the
 * subclass adds its widgets in build().
 */
public abstract class StudioPage extends StudioScreenBase {
    protected final StudioSession session;
    protected final Screen parent;

    protected StudioPage(String title, StudioSession session, Screen parent) {
        super(Component.m_237113_(title));
        this.session = session;
        this.parent = parent;
    }

    @Override protected void m_7856_() {
        session.preview();
        build();
    }

    public final StudioSession session() { return session; }

    protected abstract void build();

    /**
     * Height is fixed at 20, and widths under 20 are raised to 20.
     */
    protected Button button(String text, int x, int y, int w, Runnable action) {
        return m_142416_(Button.m_253074_(Component.m_237113_(text), b -> action.run())
                .m_252987_(x, y, Math.max(20, w), 20).m_253136_());
    }

    protected Button quietButton(String text, int x, int y, int w, Runnable action) {
        // A button that plays no click sound.
        return m_142416_(new Button(x, y, w, 20, Component.m_237113_(text), b -> action.run(), Supplier::get) {
            @Override public void m_7435_(SoundManager sounds) { }
        });
    }

    protected EditBox field(String label, String value, int x, int y, int w, Consumer<String> edit) {
        var f = new EditBox(this.f_96547_, x, y, w, 20, Component.m_237113_(label));
        f.m_94199_(256);
        f.m_94144_(value);
        f.m_257544_(Tooltip.m_257550_(Component.m_237113_(label)));
        f.m_94151_(edit);
        m_142416_(f);
        return f;
    }

    protected void slider(String label, int x, int y, int w, double min, double max, double value, DoubleConsumer edit) {
        // The start position maps value onto 0..1. For example, min 0, max 200 and value 50 give
        // 0.25. Callers need max > min. The label and edit map f_93577_ back with min + f_93577_ *
        // (max - min).
        m_142416_(new AbstractSliderButton(x, y, w, 20, Component.m_237119_(), (value - min) / (max - min)) {
            private boolean dragging;
            { m_5695_(); }
            @Override protected void m_5695_() { m_93666_(Component.m_237113_(label + ": " + Math.round(min + f_93577_ * (max - min)))); }
            @Override protected void m_5697_() { edit.accept(min + f_93577_ * (max - min)); }
            @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
                // The gesture is opened before super handles the press, so any edit made then
                // falls inside it. It is cancelled if super rejects the press.
                dragging = button == 0 && this.f_93623_ && this.f_93624_ && m_5953_(mouseX, mouseY);
                if (dragging) session.history.beginGesture();
                boolean accepted = super.m_6375_(mouseX, mouseY, button);
                if (dragging && !accepted) {
                    dragging = false;
                    session.history.cancelGesture();
                }
                return accepted;
            }
            @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
                boolean result = super.m_6348_(mouseX, mouseY, button);
                // Only a slider that opened a gesture commits it. The preview is refreshed after
                // the commit.
                if (dragging) {
                    dragging = false;
                    session.history.commitGesture();
                    session.preview();
                }
                return result;
            }
        });
    }

    protected void color(String label, int rgb, int x, int y, int w, IntConsumer edit) {
        button(label + " " + Palette.hex(rgb), x, y, w, () ->
                f_96541_.m_91152_(new ColorPickerScreen(this, session.project().theme().withColor(ColorRole.ACCENT, rgb), ColorRole.ACCENT, edit)));
    }

    protected void footer() {
        // Three buttons with two 6-pixel gaps are centred. For example, width 400 gives bw 110, a
        // total of 342 and x 29.
        int bw = Math.min(110, (f_96543_ - 32) / 3);
        int x = (f_96543_ - (bw * 3 + 12)) / 2;
        button("Back", x, f_96544_ - 28, bw, this::m_7379_);
        button("Undo", x + bw + 6, f_96544_ - 28, bw, () -> { session.undo(); m_232761_(); });
        button("Redo", x + 2 * (bw + 6), f_96544_ - 28, bw, () -> { session.redo(); m_232761_(); });
    }

    /**
     * Content is a column at most 480 wide, centred, with a margin of at least 12. A width of 1000
     * gives left 260, and a width of 300 gives area 276 and left 12.
     */
    protected int left() { return Math.max(12, (f_96543_ - Math.min(480, f_96543_ - 24)) / 2); }
    protected int area() { return Math.min(480, f_96543_ - 24); }

    protected void open(Screen screen) { f_96541_.m_91152_(screen); }

    /**
     * A failure becomes the status text (its message, or the class name if the message is null)
     * and is logged. Nothing is rethrown.
     */
    protected void attempt(IO action) {
        try { action.run(); }
        catch (Exception exception) {
            session.status = exception.getMessage() == null ? exception.getClass().getSimpleName() : exception.getMessage();
            com.mojang.logging.LogUtils.getLogger().warn("Menu Themes studio action failed", exception);
        }
    }

    /**
     * Any open gesture is committed before returning to the parent.
     */
    @Override public void m_7379_() { session.history.commitGesture(); open(parent); }

    @Override public boolean m_7933_(int key, int scan, int mods) {
        // Key 90 undoes, or redoes when the second modifier is also held. Key 89 also redoes. The
        // page rebuilds after either.
        if (Screen.m_96637_() && key == 90) { if (Screen.m_96638_()) session.redo(); else session.undo(); m_232761_(); return true; }
        if (Screen.m_96637_() && key == 89) { session.redo(); m_232761_(); return true; }
        return super.m_7933_(key, scan, mods);
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float tick) {
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xffffff);
        // The status line is shown only on tall screens, the hub and the layout editor.
        if (f_96544_ >= 280 || this instanceof StudioHubScreen || this instanceof StudioLayoutScreen)
            g.m_280137_(f_96547_, f_96547_.m_92834_(session.status, Math.max(20, f_96543_ - 24)), f_96543_ / 2, f_96544_ - 43, 0xb4bdce);
        super.m_88315_(g, mx, my, tick);
    }

    /**
     * Matching is by identity, and the last value wraps to the first. A current value that is not
     * found, including null, yields values[0]. An empty array throws.
     */
    protected static <T> T next(T[] values, T current) {
        for (int i = 0; i < values.length; i++) if (values[i] == current) return values[(i + 1) % values.length];
        return values[0];
    }

    /**
     * Bad text throws NumberFormatException. Text that parses to NaN or infinity, such as "1e400",
     * is rejected as well.
     */
    protected static double number(String text) {
        double value = Double.parseDouble(text);
        if (!Double.isFinite(value)) throw new IllegalArgumentException("Use a finite number.");
        return value;
    }

    /**
     * Lets attempt wrap actions that throw checked exceptions.
     */
    @FunctionalInterface protected interface IO { void run() throws Exception; }
}
