// Stand-in for Minecraft's PauseScreen: back to game, options, save and quit.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

/**
 * This stub's menu has only three buttons, while Minecraft's pause menu also offers advancements,
 * statistics and Open to LAN.
 */
public class PauseScreen extends Screen {
    public PauseScreen() { super(Component.translatable("menu.game")); }

    @Override
    protected void init() {
        int y = height / 4 + 8;
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToGame"),
                button -> minecraft.gui.setScreen(null)).bounds(width / 2 - 102, y + 24, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.options"),
                button -> minecraft.gui.setScreen(new OptionsScreen(this, minecraft.options))).bounds(width / 2 - 102, y + 48, 204, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("menu.returnToMenu"),
                button -> minecraft.disconnect()).bounds(width / 2 - 102, y + 96, 204, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 40, 0xFFFFFFFF);
    }
}
