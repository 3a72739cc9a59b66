// Stand-in for Minecraft's AbstractSliderButton: a 0..1 slider set by clicking, dragging or arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public abstract class AbstractSliderButton extends AbstractWidget {
    private static final Identifier SLIDER = Identifier.withDefaultNamespace("widget/slider");
    private static final Identifier SLIDER_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/slider_highlighted");
    private static final Identifier HANDLE = Identifier.withDefaultNamespace("widget/slider_handle");
    private static final Identifier HANDLE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/slider_handle_highlighted");
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? SLIDER_HIGHLIGHTED : SLIDER, getX(), getY(),
                getWidth(), getHeight(), ARGB.white(alpha));
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isHoveredOrFocused() ? HANDLE_HIGHLIGHTED : HANDLE,
                getX() + (int) (value * (width - 8)), getY(), 8, getHeight(), ARGB.white(alpha));
        extractScrollingStringOverContents(graphics, Minecraft.getInstance().font, 2,
                ARGB.color(Math.round(alpha * 255F), active ? 0xFFFFFF : 0xA0A0A0));
    }

    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { setValueFromMouse(event.x()); }
    @Override protected void onDrag(MouseButtonEvent event, double dragX, double dragY) { setValueFromMouse(event.x()); }
    @Override public void onRelease(MouseButtonEvent event) { super.playDownSound(Minecraft.getInstance().getSoundManager()); }

    @Override
    public void playDownSound(SoundManager sounds) {
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Left and right keys move the value whenever the slider gets them, one step of 1/(width -
        // 8) each (0.01 for width 108), and a selection key returns false. Minecraft's slider
        // differs: a selection key first switches it into changing mode, and only then do arrows
        // move the value.
        if (event.isLeft() || event.isRight()) {
            setValue(value + (event.isLeft() ? -1.0 : 1.0) / (width - 8));
            return true;
        }
        return false;
    }

    private void setValueFromMouse(double mouseX) { setValue((mouseX - (getX() + 4)) / (width - 8)); }

    private void setValue(double next) {
        double old = value;
        value = Math.max(0.0, Math.min(1.0, next));
        if (old != value) { applyValue(); }
        updateMessage();
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected MutableComponent createNarrationMessage() {
        return Component.translatable("gui.narrate.slider", getMessage());
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { output.add(createNarrationMessage()); }
}
