/*
 * Lets the user edit one bound button on three tabs: position, style and interaction. Every edit
 * reads the button's current design fresh from the binding, writes a changed copy back to the
 * session under the binding's screen and key, and usually re-applies the runtime to the target
 * screen so the preview updates. Controls whose text shows the current value call rebuildWidgets
 * after editing so the text refreshes. A static clipboard lets artwork be copied from one button
 * and pasted onto another.
 */
package dev.telvevik.client.studio;

import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.ButtonShape;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.studio.StudioSettings;

import java.util.List;
import java.util.Locale;
import java.util.function.DoubleConsumer;
import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public final class StudioButtonScreen extends StudioPage {
    /**
     * Static, so a copied design outlives this screen and can be pasted into an inspector for
     * another button; it stays null until Copy artwork is first pressed.
     */
    private static StudioSettings.Design copied;
    private final StudioRuntime.Binding binding;
    private Page page = Page.POSITION;

    public StudioButtonScreen(StudioSession session, Screen parent, StudioRuntime.Binding binding) {
        super("Button inspector", session, parent);
        this.binding = binding;
    }

    private enum Page { POSITION, STYLE, INTERACTION }

    /**
     * Read through the binding on every call, so lambdas created in build see the latest design
     * rather than the snapshot taken when the widgets were built.
     */
    private StudioSettings.Design design() {
        return binding.design();
    }

    /**
     * Writes the transformed design for this button's screen and key, then calls
     * StudioRuntime.apply on the target so the live preview reflects the change.
     */
    private void edit(UnaryOperator<StudioSettings.Design> fn) {
        session.design(binding.screen, binding.key, fn.apply(design()));
        StudioRuntime.apply(session.target);
    }

    @Override protected void build() {
        int x = left(), w = area();
        // Three equal tabs with two 4-pixel gaps; for example w = 308 gives third = 100 and tabs
        // at x, x + 104 and x + 208.
        int third = (w - 8) / 3;
        for (Page p : Page.values()) {
            Button b = button(p.name().toLowerCase(), x + p.ordinal() * (third + 4), 30, third, () -> { page = p; rebuildWidgets(); });
            // The tab for the current page is disabled, which also marks it as selected.
            b.active = p != page;
        }
        int half = (w - 6) / 2, y = 60;
        StudioSettings.Design d = design();
        switch (page) {
            case POSITION -> {
                // An unset centre is derived from the button's pixel bounds; for example x = 100,
                // width = 200 on a 400-wide screen gives (100 + 100) * 100 / 400 = 50%. The field
                // shows percent, but the layout stores a fraction, so the entered value is divided
                // by 100.
                numeric("Center X %", d.centerX() == null
                                ? (binding.x + binding.width / 2.0) * 100.0 / width : d.centerX() * 100.0,
                        x, y, half, value -> edit(a -> a.layout(value / 100.0, a.centerY(), a.width(), a.height(), a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())));
                numeric("Center Y %", d.centerY() == null
                                ? (binding.y + binding.height / 2.0) * 100.0 / height : d.centerY() * 100.0,
                        x + half + 6, y, half, value -> edit(a -> a.layout(a.centerX(), value / 100.0, a.width(), a.height(), a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())));
                // A stored width or height of 0 means no override, so the field shows the button's
                // own size.
                numeric("Width (GUI pixels)", d.width() == 0 ? binding.width : d.width(), x, y + 34, half,
                        value -> edit(a -> a.layout(a.centerX(), a.centerY(), (int) value, a.height(), a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())));
                numeric("Height (GUI pixels)", d.height() == 0 ? binding.height : d.height(), x + half + 6, y + 34, half,
                        value -> edit(a -> a.layout(a.centerX(), a.centerY(), a.width(), (int) value, a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())));
                // The slider goes through session.gesture rather than edit, so StudioRuntime.apply
                // is not called here. The lambda reads design() anew for each field, so it starts
                // from the latest stored state.
                slider("Rotation", x, y + 68, w, -180, 180, d.rotation(), value -> session.gesture(project -> project.edits(project.edits().withDesign(binding.screen, binding.key,
                        design().layout(design().centerX(), design().centerY(), design().width(), design().height(), value, design().flipX(), design().flipY(), design().opacity(), design().layer())))));
                button("Flip X: " + d.flipX(), x, y + 94, half, () -> { edit(a -> a.layout(a.centerX(), a.centerY(), a.width(), a.height(), a.rotation(), !a.flipX(), a.flipY(), a.opacity(), a.layer())); rebuildWidgets(); });
                button("Flip Y: " + d.flipY(), x + half + 6, y + 94, half, () -> { edit(a -> a.layout(a.centerX(), a.centerY(), a.width(), a.height(), a.rotation(), a.flipX(), !a.flipY(), a.opacity(), a.layer())); rebuildWidgets(); });
                button("Center horizontally", x, y + 120, half, () -> { edit(a -> a.layout(0.5, a.centerY(), a.width(), a.height(), a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())); rebuildWidgets(); });
                button("Center vertically", x + half + 6, y + 120, half, () -> { edit(a -> a.layout(a.centerX(), 0.5, a.width(), a.height(), a.rotation(), a.flipX(), a.flipY(), a.opacity(), a.layer())); rebuildWidgets(); });
            }
            case STYLE -> {
                // The label shows custom scissors whenever an outline exists, whatever the shape.
                // Clicking cycles through ButtonShape, and LEAF goes back to null, the theme
                // default.
                button("Shape: " + (d.outline() != null ? "custom scissors" : d.shape() == null ? "theme default" : d.shape().name()), x, y, w,
                        () -> { edit(a -> a.geometry(a.shape() == ButtonShape.LEAF ? null : next(ButtonShape.values(), a.shape()), null, a.cuts())); rebuildWidgets(); });
                // Colours start from the design's palette resolved against the project theme's
                // palette, so overridden and inherited colours both show their effective values.
                Palette p = d.palette(session.project().theme().palette());
                color("Fill", p.surface(), x, y + 26, half, v -> edit(a -> a.colors(v, a.accent(), a.border(), a.text())));
                color("Highlight", p.accent(), x + half + 6, y + 26, half, v -> edit(a -> a.colors(a.surface(), v, a.border(), a.text())));
                color("Border", p.border(), x, y + 52, half, v -> edit(a -> a.colors(a.surface(), a.accent(), v, a.text())));
                color("Text", p.text(), x + half + 6, y + 52, half, v -> edit(a -> a.colors(a.surface(), a.accent(), a.border(), v)));
                button("Custom button image...", x, y + 78, half, () -> open(new AssetPickerScreen(this, false, d.texture(), value -> edit(a -> a.painting(a.paint(), value)))));
                button("Scissors, paint & texture", x + half + 6, y + 78, half, () -> open(new StudioArtScreen(session, this, binding)));
                // Only stores the reference and sets the status; no widget shows the clipboard, so
                // there is no rebuild.
                button("Copy artwork", x, y + 104, half, () -> { copied = design(); session.status = "Artwork, color, shape and interaction copied."; });
                // Does nothing until something has been copied.
                button("Paste artwork", x + half + 6, y + 104, half, () -> { if (copied != null) { edit(a -> a.copyArtworkFrom(copied)); rebuildWidgets(); } });
                button("Reset colors", x, y + 130, half, () -> { edit(a -> a.colors(null, null, null, null)); rebuildWidgets(); });
                button("Reset artwork", x + half + 6, y + 130, half, () -> { edit(a -> a.copyArtworkFrom(StudioSettings.Design.defaults())); rebuildWidgets(); });
            }
            case INTERACTION -> {
                List<String> options = StudioSounds.options();
                // An empty sound string is the inherit state.
                String value = d.sound().isEmpty() ? "inherit" : d.sound();
                button("Sound: " + value, x, y, w, () -> {
                    // Cycles from inherit to the first option, then through the options, then from
                    // the last back to "" (inherit). For options [a, b, c]: "" → a, a → b, c → "".
                    // A sound not in the list also restarts at a.
                    int i = options.indexOf(design().sound());
                    String next = i < 0 ? options.get(0) : i == options.size() - 1 ? "" : options.get(i + 1);
                    edit(a -> a.interaction(next, a.hover()));
                    rebuildWidgets();
                });
                button("Hover: " + (d.hover() == null ? "inherit" : d.hover().name()), x, y + 26, w,
                        () -> { edit(a -> a.interaction(a.sound(), a.hover() == StudioSettings.Hover.SWEEP ? null : next(StudioSettings.Hover.values(), a.hover()))); rebuildWidgets(); });
                // Opacity runs from 0 to 100 and layer from 0 to 50. The slider value is a double
                // and is cut down to an int before it is stored.
                slider("Opacity", x, y + 52, half, 0, 100, d.opacity(), v -> session.gesture(project -> project.edits(project.edits().withDesign(binding.screen, binding.key,
                        design().layout(design().centerX(), design().centerY(), design().width(), design().height(), design().rotation(), design().flipX(), design().flipY(), (int) v, design().layer())))));
                slider("Layer", x + half + 6, y + 52, half, 0, 50, d.layer(), v -> session.gesture(project -> project.edits(project.edits().withDesign(binding.screen, binding.key,
                        design().layout(design().centerX(), design().centerY(), design().width(), design().height(), design().rotation(), design().flipX(), design().flipY(), design().opacity(), (int) v)))));
                field("Custom label (empty = original)", d.label(), x, y + 86, w, s -> edit(a -> a.lettering(s, a.showLabel())));
                button("Show label: " + d.showLabel(), x, y + 112, w, () -> { edit(a -> a.lettering(a.label(), !a.showLabel())); rebuildWidgets(); });
            }
        }
        footer();
        // Runs on every rebuild, so it replaces any earlier status, such as the copy confirmation,
        // whenever widgets are rebuilt.
        session.status = "Editing " + binding.label() + " · changes apply to this menu only.";
    }

    private void numeric(String label, double value, int x, int y, int w, DoubleConsumer accept) {
        // Formats with Locale.ROOT, so the field always shows a '.' decimal point. Input that does
        // not parse throws IllegalArgumentException, which includes NumberFormatException, and is
        // ignored, so half-typed text leaves the design unchanged.
        field(label, String.format(Locale.ROOT, "%.1f", value), x, y, w,
                s -> { try { accept.accept(number(s)); } catch (IllegalArgumentException ignored) { } });
    }

    @Override public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float tick) {
        super.extractRenderState(g, mx, my, tick);
        if (page == Page.POSITION) {
            int x = left(), half = (area() - 6) / 2;
            // Headings sit 10 pixels above the field rows built at y = 60 and y = 94.
            g.text(font, "Center X % / Center Y %", x, 50, ThemeRenderer.textArgb(0xb4bdce), false);
            g.text(font, "Width / Height", x, 84, ThemeRenderer.textArgb(0xb4bdce), false);
        }
        // Drawn 10 pixels above the label field, which build places at y + 86 = 146.
        if (page == Page.INTERACTION) g.text(font, "Custom label (empty = original)", left(), 136, ThemeRenderer.textArgb(0xb4bdce), false);
    }
}
