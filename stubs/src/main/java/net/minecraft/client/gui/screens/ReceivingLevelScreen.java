// Stand-in for Minecraft's ReceivingLevelScreen: shown while a new dimension's level arrives.
package net.minecraft.client.gui.screens;

import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

public class ReceivingLevelScreen extends Screen {
    private final BooleanSupplier levelReceived;
    private final Reason reason;
    private final long createdAt = Util.getMillis();

    public ReceivingLevelScreen(BooleanSupplier levelReceived, Reason reason) {
        super(Component.translatable("multiplayer.downloadingTerrain"));
        this.levelReceived = levelReceived;
        this.reason = reason;
    }

    @Override public boolean shouldCloseOnEsc() { return false; }

    @Override
    public void tick() {
        if (levelReceived.getAsBoolean() || Util.getMillis() > createdAt + 30000L) { onClose(); }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 50, 0xFFFFFFFF);
    }

    /** Portals show their own swirl; other changes show the usual background. */
    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        switch (reason) {
            // Flat gradients here stand in for the animated nether portal texture and the end
            // portal effect that Minecraft draws.
            case NETHER_PORTAL -> graphics.fillGradient(0, 0, width, height, 0xFF5A1A9C, 0xFF2A0A5C);
            case END_PORTAL -> graphics.fillGradient(0, 0, width, height, 0xFF0A1A20, 0xFF02080A);
            case OTHER -> super.extractBackground(graphics, mouseX, mouseY, partialTick);
        }
    }

    public enum Reason {
        NETHER_PORTAL, END_PORTAL, OTHER
    }
}
