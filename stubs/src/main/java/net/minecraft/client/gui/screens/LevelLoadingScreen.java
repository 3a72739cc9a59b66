// Stand-in for Minecraft's LevelLoadingScreen: the world's preparation progress.
package net.minecraft.client.gui.screens;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class LevelLoadingScreen extends Screen {
    private final IntSupplier progress;

    public LevelLoadingScreen(IntSupplier progress) {
        super(Component.translatable("narrator.loading", Component.translatable("connect.joining")));
        this.progress = progress;
    }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        extractProgress(graphics, width / 2, height / 2, Math.max(0, Math.min(100, progress.getAsInt())));
    }

    /** The progress display: a grid of chunks filling up, with the percent below. */
    private void extractProgress(GuiGraphicsExtractor graphics, int centerX, int centerY, int percent) {
        int size = 9;
        // Squares light up from the percent alone in this stub, not from the state of any real
        // chunk as in Minecraft.
        for (int i = 0; i < size * size; i++) {
            int x = centerX - size * 3 + i % size * 6;
            int y = centerY - size * 3 - 10 + i / size * 6;
            graphics.fill(x, y, x + 5, y + 5, i * 100 < percent * size * size ? 0xFF4E9B3A : 0xFF3A3A3A);
        }
        graphics.centeredText(font, percent + "%", centerX, centerY + size * 3, 0xFFFFFFFF);
    }
}
