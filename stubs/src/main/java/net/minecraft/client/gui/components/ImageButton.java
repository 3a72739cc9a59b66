// Stand-in for Minecraft's ImageButton: a button drawn as one sprite.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

public class ImageButton extends Button {
    private final Identifier sprite;

    public ImageButton(int x, int y, int width, int height, Identifier sprite, OnPress onPress, Component message) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        this.sprite = sprite;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Draws the one sprite in every state in this stub, while Minecraft's ImageButton picks
        // among its enabled, disabled and focused sprites.
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, getX(), getY(), getWidth(), getHeight(), ARGB.white(alpha));
    }
}
