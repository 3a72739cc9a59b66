// Stand-in for Minecraft's ProgressScreen: a header and the progress of a long task such as saving.
package net.minecraft.client.gui.screens;

import java.util.function.IntSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ProgressScreen extends Screen {
    private final IntSupplier progress;

    public ProgressScreen(Component header, IntSupplier progress) {
        super(header);
        this.progress = progress;
    }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, 70, 0xFFFFFFFF);
        // Minecraft's ProgressScreen is fed through ProgressListener calls, not by polling a
        // supplier each frame.
        graphics.centeredText(font, progress.getAsInt() + "%", width / 2, 90, 0xFFFFFFFF);
    }
}
