package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(TabButton.class)
public abstract class TabButtonMixin {
    /**
     * Only the nine-sliced background blit is replaced, so the rest of renderWidget still runs
     * around it.
     */
    @WrapOperation(method = "renderWidget", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;blitNineSliced(Lnet/minecraft/resources/ResourceLocation;IIIIIIIIIIII)V"))
    private void telvevik$tab(GuiGraphics g, ResourceLocation texture, int x, int y, int width, int height, int left, int top, int right, int bottom, int texWidth, int texHeight, int u, int v, Operation<Void> original) {
        if (ThemeManager.rendering()) {
            TabButton tab = (TabButton)(Object)this;
            // Either condition highlights the tab, unlike the other widgets, which pass only
            // m_198029_.
            ThemeRenderer.panel(g, x, y, width, height, tab.m_198029_() || tab.m_274319_(), !tab.f_93623_);
        } else {
            original.call(g, texture, x, y, width, height, left, top, right, bottom, texWidth, texHeight, u, v);
        }
    }
}
