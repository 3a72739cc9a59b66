/*
 * While theming is active, ScrollPanel's background is replaced with one flat fill of the palette
 * surface colour over the panel's bounds.
 */
package dev.telvevik.mixin;

import com.mojang.blaze3d.vertex.Tesselator;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.widget.ScrollPanel;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScrollPanel.class, remap = false)
public abstract class ForgeScrollPanelMixin {
    /**
     * The four shadowed bounds give the fill rectangle, from left/top to right/bottom.
     */
    @Shadow @Final protected int left;
    @Shadow @Final protected int right;
    @Shadow @Final protected int top;
    @Shadow @Final protected int bottom;

    @Inject(method = "drawBackground", at = @At("HEAD"), cancellable = true, remap = false)
    private void telvevik$panel(GuiGraphics g, Tesselator tess, float partial, CallbackInfo ci) {
        if (!ThemeManager.rendering()) return;
        // The surface colour is passed through ThemeRenderer.alpha with 190 before filling.
        g.m_280509_(left, top, right, bottom, ThemeRenderer.alpha(ThemeManager.current().palette().surface(), 190));
        // Cancelling skips the stock background, so the Tesselator argument goes unused on this
        // path.
        ci.cancel();
    }
}
