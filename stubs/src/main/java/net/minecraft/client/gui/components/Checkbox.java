// Stand-in for Minecraft's Checkbox: a box that toggles, with its label to the right.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public class Checkbox extends AbstractButton {
    private static final Identifier SELECTED_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/checkbox_selected_highlighted");
    private static final Identifier SELECTED = Identifier.withDefaultNamespace("widget/checkbox_selected");
    private static final Identifier HIGHLIGHTED = Identifier.withDefaultNamespace("widget/checkbox_highlighted");
    private static final Identifier CHECKBOX = Identifier.withDefaultNamespace("widget/checkbox");
    private static final int BOX_SIZE = 17;
    private boolean selected;
    private final OnValueChange onValueChange;

    /**
     * Minecraft makes checkboxes through Checkbox.builder, whose value-change callback defaults to
     * a no-op; here the constructor is public and a null callback throws a NullPointerException on
     * the first press.
     */
    public Checkbox(int x, int y, Component message, Font font, boolean selected, OnValueChange onValueChange) {
        super(x, y, BOX_SIZE + 4 + font.width(message), BOX_SIZE, message);
        this.selected = selected;
        this.onValueChange = onValueChange;
    }

    public boolean selected() { return selected; }

    @Override
    public void onPress() {
        selected = !selected;
        onValueChange.onValueChange(this, selected);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Identifier sprite = selected ? isFocused() ? SELECTED_HIGHLIGHTED : SELECTED : isFocused() ? HIGHLIGHTED : CHECKBOX;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), BOX_SIZE, BOX_SIZE);
        graphics.text(Minecraft.getInstance().font, getMessage(), getX() + BOX_SIZE + 4, getY() + (BOX_SIZE - 8) / 2,
                ARGB.color(Math.round(alpha * 255F), 0xE0E0E0), true);
    }

    @Override protected void updateWidgetNarration(NarrationElementOutput output) { defaultButtonNarrationText(output); }

    public interface OnValueChange {
        void onValueChange(Checkbox checkbox, boolean value);
    }
}
