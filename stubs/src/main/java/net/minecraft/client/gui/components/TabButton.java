// Stand-in for Minecraft's TabButton: one tab of a tab bar, drawn from the tab sprites.
package net.minecraft.client.gui.components;

import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class TabButton extends AbstractWidget {
    private static final Identifier SELECTED_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/tab_selected_highlighted");
    private static final Identifier SELECTED = Identifier.withDefaultNamespace("widget/tab_selected");
    private static final Identifier HIGHLIGHTED = Identifier.withDefaultNamespace("widget/tab_highlighted");
    private static final Identifier TAB = Identifier.withDefaultNamespace("widget/tab");
    private final Runnable select;
    private final BooleanSupplier selected;

    /**
     * Selection comes from the two callbacks in this stub, while Minecraft's TabButton is built
     * from a TabManager and a Tab and asks the manager which tab is current.
     */
    public TabButton(int x, int y, int width, int height, Component message, Runnable select, BooleanSupplier selected) {
        super(x, y, width, height, message);
        this.select = select;
        this.selected = selected;
    }

    public boolean isSelected() { return selected.getAsBoolean(); }
    @Override public void onClick(MouseButtonEvent event, boolean doubleClick) { select.run(); }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        Identifier sprite = isSelected() ? isHoveredOrFocused() ? SELECTED_HIGHLIGHTED : SELECTED
                : isHoveredOrFocused() ? HIGHLIGHTED : TAB;
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), getWidth(), getHeight());
        Font font = Minecraft.getInstance().font;
        int color = active ? isSelected() ? 0xFFFFFFFF : 0xFFA0A0A0 : 0xFF707070;
        extractScrollingStringOverContents(graphics, font, 1, color);
        if (isSelected()) {
            int textWidth = Math.min(font.width(getMessage()), getWidth() - 4);
            int left = getX() + (getWidth() - textWidth) / 2;
            graphics.fill(left, getBottom() - 5, left + textWidth, getBottom() - 4, color);
        }
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(Component.translatable("gui.narrate.tab", getMessage()));
    }
}
