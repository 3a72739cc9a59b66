package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.TabButton;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(TabButton.class)
public abstract class TabButtonMixin {
    /**
     * Only the nine-sliced background blit is replaced, so the rest of extractWidgetRenderState
     * still runs around it.
     */
    @WrapOperation(method = "extractWidgetRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void telvevik$tab(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, Operation<Void> original) {
        if (ThemeManager.rendering()) {
            TabButton tab = (TabButton)(Object)this;
            // Either condition highlights the tab, unlike the other widgets, which pass only
            // isHoveredOrFocused.
            ThemeRenderer.panel(g, x, y, width, height, tab.isHoveredOrFocused() || tab.isSelected(), !tab.active);
        } else {
            original.call(g, pipeline, sprite, x, y, width, height);
        }
    }
}
