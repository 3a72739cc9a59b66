// Stand-in for Minecraft's CreativeModeInventoryScreen: the item tab panel with tabs and scroller.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class CreativeModeInventoryScreen extends AbstractContainerScreen {
    private static final Identifier TAB_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/creative_inventory/tab_items.png");
    private static final Identifier SCROLLER = Identifier.withDefaultNamespace("container/creative_inventory/scroller");
    /**
     * Only three tab tops are drawn and none respond to clicks, unlike Minecraft's screen with
     * switchable tabs, a search field and a working scroller.
     */
    private static final int TABS = 3;

    public CreativeModeInventoryScreen() { super(Component.translatable("itemGroup.buildingBlocks"), 195, 136); }

    private static Identifier tab(boolean selected, int index) {
        return Identifier.withDefaultNamespace("container/creative_inventory/tab_top_" + (selected ? "selected_" : "unselected_") + index);
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        for (int index = 2; index <= TABS; index++) {
            graphics.blitSprite(RenderPipelines.GUI_TEXTURED, tab(false, index), leftPos + (index - 1) * 27, topPos - 28, 26, 32);
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, TAB_BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, SCROLLER, leftPos + 175, topPos + 18, 12, 15);
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, tab(true, 1), leftPos, topPos - 28, 26, 32);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, 8, 6, 0xFF404040, false);
    }
}
