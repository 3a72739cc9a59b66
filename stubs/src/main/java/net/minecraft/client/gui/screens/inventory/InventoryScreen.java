// Stand-in for Minecraft's InventoryScreen: the player's inventory panel and its recipe book.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.ImageButton;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class InventoryScreen extends AbstractContainerScreen {
    private static final Identifier INVENTORY_LOCATION = Identifier.withDefaultNamespace("textures/gui/container/inventory.png");
    private static final Identifier RECIPE_BOOK_LOCATION = Identifier.withDefaultNamespace("textures/gui/recipe_book.png");
    private static final Identifier RECIPE_BUTTON = Identifier.withDefaultNamespace("recipe_book/button");
    private boolean recipeBookVisible;

    public InventoryScreen() {
        super(Component.translatable("container.crafting"), 176, 166);
        titleLabelX = 97;
    }

    /** An open recipe book moves the inventory right to make room for itself. */
    @Override
    protected void init() {
        super.init();
        if (recipeBookVisible) { leftPos += 77; }
        addRenderableWidget(new ImageButton(leftPos + 104, height / 2 - 22, 20, 18, RECIPE_BUTTON, button -> {
            recipeBookVisible = !recipeBookVisible;
            rebuildWidgets();
        }, Component.empty()));
    }

    @Override
    protected void extractBg(GuiGraphicsExtractor graphics, float partialTick, int mouseX, int mouseY) {
        if (recipeBookVisible) {
            // Only the book's empty backdrop is drawn, while Minecraft's recipe book lists recipes
            // and its inventory also shows the player model.
            graphics.blit(RenderPipelines.GUI_TEXTURED, RECIPE_BOOK_LOCATION, leftPos - 149, topPos, 0.0F, 0.0F, 147, 166, 256, 256);
        }
        graphics.blit(RenderPipelines.GUI_TEXTURED, INVENTORY_LOCATION, leftPos, topPos, 0.0F, 0.0F, imageWidth, imageHeight, 256, 256);
    }
}
