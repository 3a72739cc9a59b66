// Stand-in for ReplayMod's jGui AbstractGuiButton: a clickable with a translated label, drawn like a vanilla button.
package com.replaymod.lib.de.johni0702.minecraft.gui.element;

import com.replaymod.lib.de.johni0702.minecraft.gui.GuiRenderer;
import com.replaymod.lib.de.johni0702.minecraft.gui.RenderInfo;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.Point;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.ReadableDimension;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.ReadablePoint;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

public abstract class AbstractGuiButton extends AbstractGuiClickable {
    private static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    private static final Identifier BUTTON_DISABLED = Identifier.withDefaultNamespace("widget/button_disabled");
    private static final Identifier BUTTON_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/button_highlighted");
    private String label = "";

    @Override
    public void draw(GuiRenderer renderer, ReadableDimension size, RenderInfo renderInfo) {
        super.draw(renderer, size, renderInfo);
        GuiGraphicsExtractor graphics = renderer.getContext();
        ReadablePoint offset = renderer.getOpenGlOffset();
        boolean hovered = isMouseHovering(new Point(renderInfo.mouseX, renderInfo.mouseY));
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, !isEnabled() ? BUTTON_DISABLED : hovered ? BUTTON_HIGHLIGHTED : BUTTON,
                offset.getX(), offset.getY(), size.getWidth(), size.getHeight());
        graphics.centeredText(Minecraft.getInstance().font, label, offset.getX() + size.getWidth() / 2,
                offset.getY() + (size.getHeight() - 8) / 2, isEnabled() ? 0xFFE0E0E0 : 0xFFA0A0A0);
    }

    @Override
    protected void onClick() {
        playClickSound(Minecraft.getInstance());
        super.onClick();
    }

    public static void playClickSound(Minecraft minecraft) {
        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F, 0.25F));
    }

    public AbstractGuiButton setI18nLabel(String label, Object... args) {
        this.label = Component.translatable(label, args).getString();
        return this;
    }

    public String getLabel() { return label; }
}
