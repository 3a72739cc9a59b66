// Stand-in for Minecraft's ContainerScreen: a chest-like container with rows of slots above the inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class ContainerScreen extends AbstractContainerScreen {
    private static final Identifier CONTAINER_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/container/generic_54.png");
    private final int containerRows;

    /**
     * The row count is passed in here, where Minecraft takes it from the chest menu.
     */
    public ContainerScreen(Component title, int containerRows) {
        super(title, 176, 114 + containerRows * 18);
        this.containerRows = containerRows;
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, leftPos, topPos, 0.0F, 0.0F, imageWidth,
                containerRows * 18 + 17, 256, 256);
        graphics.blit(RenderPipelines.GUI_TEXTURED, CONTAINER_BACKGROUND, leftPos, topPos + containerRows * 18 + 17, 0.0F,
                126.0F, imageWidth, 96, 256, 256);
    }
}
