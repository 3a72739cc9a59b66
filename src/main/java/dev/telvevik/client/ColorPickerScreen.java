/*
 * Edits one palette colour through an HSV pad, six sliders and a hex box, previewing each change
 * on a copy of the original theme. color holds the RGB value, while hsv is kept beside it so the
 * hue survives grays. setColor and hsvChanged both end in sync, which refreshes the preview, the
 * sliders and, when asked, the hex box. Done passes the colour to the accept callback only while
 * the hex text is valid, and removed() restores the original theme's preview.
 */
package dev.telvevik.client;

import dev.telvevik.theme.ColorMath;
import dev.telvevik.theme.ColorRole;
import dev.telvevik.theme.Numbers;
import dev.telvevik.theme.Palette;
import dev.telvevik.theme.ThemeSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** HSV color picker that previews each change immediately. */
public final class ColorPickerScreen extends Screen {
    private final Screen parent;
    /**
     * Theme as it was on opening; each preview is derived from it with only this role's colour
     * changed.
     */
    private final ThemeSettings original;
    private final ColorRole role;
    private final IntConsumer accept;
    private int color;
    /**
     * Hue, saturation and value, each 0–1. They are kept apart from color so the hue is not lost
     * when saturation or value reaches zero.
     */
    private double[] hsv;
    private final List<ColorSlider> sliders = new ArrayList<>();
    private EditBox hex;
    private Button done;
    /**
     * Set while sync writes the hex box, so the responder ignores that programmatic change.
     */
    private boolean syncing;
    /**
     * False while the hex box holds unparseable text; it disables Done.
     */
    private boolean valid = true;

    public ColorPickerScreen(Screen parent, ThemeSettings original, ColorRole role, IntConsumer accept) {
        super(Component.translatable("telvevik.color_picker"));
        this.parent = parent;
        this.original = original;
        this.role = role;
        this.accept = accept;
        color = original.palette().get(role);
        hsv = ColorMath.toHsv(color);
    }

    @Override
    protected void init() {
        // init runs again on resize, so the preview is reapplied for the colour being edited.
        ThemeManager.preview(original.withColor(role, color));
        // Widgets are rebuilt on each init; without clearing, sync would also update sliders from
        // the previous layout.
        sliders.clear();
        // The pad is up to 120 px, narrower on small screens so it stays in the left half.
        int padSize = Math.min(120, width / 2 - 28);
        addRenderableWidget(new ColorPad(16, 52, padSize));

        int controlX = width / 2 + 6;
        int controlWidth = width / 2 - 22;
        for (int index = 0; index < 6; index++) {
            sliders.add(addRenderableWidget(new ColorSlider(index, controlX, 52 + index * 23, controlWidth)));
        }

        hex = addRenderableWidget(new EditBox(font, 16, height - 61, padSize, 20, Component.literal("Hex color")));
        // Seven characters fit "#RRGGBB".
        hex.setMaxLength(7);
        hex.setValue(Palette.hex(color));
        // The rebuilt box shows the current colour, so a bad hex typed before a resize is gone.
        valid = true;
        hex.setResponder(text -> {
            if (syncing) return;
            try {
                // A successful parse updates color without rewriting the box, so the text being
                // typed stays as entered.
                setColor(Palette.parseHex(text), false);
                valid = true;
                hex.setTextColor(ThemeRenderer.textArgb(0xE0E0E0));
            } catch (IllegalArgumentException exception) {
                valid = false;
                hex.setTextColor(ThemeRenderer.textArgb(0xFF7070));
            }
            // done is assigned after the responder is set, hence the null check.
            if (done != null) done.active = valid;
        });

        done = addRenderableWidget(Button.builder(Component.translatable("gui.done"), ignored -> {
            // While the hex text is invalid, Done does nothing.
            if (valid) {
                accept.accept(color);
                minecraft.gui.setScreen(parent);
            }
        }).bounds(width / 2 - 104, height - 28, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), ignored -> onClose())
                .bounds(width / 2 + 4, height - 28, 100, 20).build());
        done.active = valid;
    }

    private void setColor(int rgb, boolean updateHex) {
        color = rgb;
        double[] next = ColorMath.toHsv(rgb);
        // Keep the previous hue for grays and black, where it is undefined.
        if (next[1] > 0 && next[2] > 0) hsv[0] = next[0];
        hsv[1] = next[1];
        hsv[2] = next[2];
        sync(updateHex);
    }

    private void sync(boolean updateHex) {
        ThemeManager.preview(original.withColor(role, color));
        sliders.forEach(ColorSlider::sync);
        if (updateHex && hex != null) {
            syncing = true;
            try {
                hex.setValue(Palette.hex(color));
                hex.setTextColor(ThemeRenderer.textArgb(0xE0E0E0));
                valid = true;
                // Rewriting the box from a real colour also clears any invalid state left by
                // typing.
                if (done != null) done.active = true;
            } finally {
                syncing = false;
            }
        }
    }

    private void hsvChanged() {
        color = ColorMath.hsv(hsv[0], hsv[1], hsv[2]);
        sync(true);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public void removed() {
        // Called whenever this screen is replaced, after Done too; keeping the accepted colour is
        // up to the accept callback.
        ThemeManager.preview(original);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 12, ThemeRenderer.textArgb(0xFFFFFF));
        graphics.centeredText(font, Component.translatable("telvevik.color." + role.key()),
                width / 2, 31, ThemeRenderer.textArgb(0xA0A0A0));
        graphics.centeredText(font, valid ? Palette.hex(color) : "Use #RRGGBB", width / 2, height - 41,
                ThemeRenderer.textArgb(valid ? 0xA0A0A0 : 0xFF7070));
    }

    private final class ColorSlider extends AbstractSliderButton {
        private final int channel;
        private static final String[] NAMES = {"Hue", "Saturation", "Brightness", "Red", "Green", "Blue"};

        ColorSlider(int channel, int x, int y, int width) {
            super(x, y, width, 20, Component.empty(), 0);
            this.channel = channel;
            sync();
        }

        void sync() {
            // Channels 0–2 read hsv; channels 3–5 pick the red, green or blue byte (shifts 16, 8
            // and 0) scaled to 0–1.
            value = channel < 3 ? hsv[channel] : ((color >> ((5 - channel) * 8)) & 0xFF) / 255.0;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Hue is shown in degrees, saturation and brightness in percent, RGB as 0–255; a hue
            // value of 0.5 shows 180°.
            int display = (int) Math.round(value * (channel == 0 ? 360 : channel < 3 ? 100 : 255));
            setMessage(Component.literal(NAMES[channel] + ": " + display + (channel == 0 ? "°" : channel < 3 ? "%" : "")));
        }

        @Override
        protected void applyValue() {
            if (channel < 3) {
                hsv[channel] = value;
                hsvChanged();
            } else {
                int shift = (5 - channel) * 8;
                // Replaces one byte: for green the shift is 8 and the mask clears bits 8–15, and a
                // value of 0.5 rounds to 128. setColor then recomputes hsv and rewrites the hex
                // box.
                setColor((color & ~(0xFF << shift)) | ((int) Math.round(value * 255)) << shift, true);
            }
        }
    }

    private final class ColorPad extends AbstractWidget {
        ColorPad(int x, int y, int size) {
            super(x, y, size, size, Component.literal("Saturation and brightness"));
        }

        private void choose(double mouseX, double mouseY) {
            // Horizontal position sets saturation and vertical sets value, inverted so the top is
            // brightest. Dividing by size − 1 lets the last pixel reach exactly 1.
            hsv[1] = Numbers.clamp((mouseX - getX()) / (double) (width - 1), 0, 1);
            hsv[2] = 1 - Numbers.clamp((mouseY - getY()) / (double) (height - 1), 0, 1);
            hsvChanged();
        }

        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            choose(event.x(), event.y());
        }

        @Override
        protected void onDrag(MouseButtonEvent event, double dragX, double dragY) {
            choose(event.x(), event.y());
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            if (event.isLeft() || event.isRight() || event.isUp() || event.isDown()) {
                if (event.isRight() || event.isLeft()) {
                    // Arrow keys step by 1%; right raises saturation and up raises brightness.
                    hsv[1] = Numbers.clamp(hsv[1] + (event.isRight() ? .01 : -.01), 0, 1);
                } else {
                    hsv[2] = Numbers.clamp(hsv[2] + (event.isUp() ? .01 : -.01), 0, 1);
                }
                hsvChanged();
                return true;
            }
            return super.keyPressed(event);
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            defaultButtonNarrationText(output);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            // White to full hue across, then clear to black downward, matching how choose maps
            // positions.
            ThemeRenderer.horizontalGradient(graphics, getX(), getY(), width, height,
                    0xFFFFFFFF, ThemeRenderer.opaque(ColorMath.hsv(hsv[0], 1, 1)));
            graphics.fillGradient(getX(), getY(), getRight(), getBottom(), 0x00000000, 0xFF000000);
            int cursorX = getX() + (int) Math.round(hsv[1] * (width - 1));
            int cursorY = getY() + (int) Math.round((1 - hsv[2]) * (height - 1));
            graphics.outline(getX() - 1, getY() - 1, width + 2, height + 2, 0xFFFFFFFF);
            // A 7 px black outline with a 5 px white one inside, both clamped within the pad so
            // the cursor stays visible at the edges.
            graphics.outline(Numbers.clamp(cursorX - 3, getX(), getRight() - 7),
                    Numbers.clamp(cursorY - 3, getY(), getBottom() - 7), 7, 7, 0xFF000000);
            graphics.outline(Numbers.clamp(cursorX - 2, getX() + 1, getRight() - 6),
                    Numbers.clamp(cursorY - 2, getY() + 1, getBottom() - 6), 5, 5, 0xFFFFFFFF);
        }
    }
}
