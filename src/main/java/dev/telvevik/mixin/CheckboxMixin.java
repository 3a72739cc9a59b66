/*
 * While theming is active, the checkbox's box sprite blit is replaced with a themed panel, and a
 * checkmark in the palette accent colour is drawn when the box is selected; otherwise the blit is
 * forwarded unchanged.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Checkbox.class)
public abstract class CheckboxMixin {
    /**
     * Only the box texture blit is swapped out; the rest of extractWidgetRenderState, such as the
     * label, still runs unchanged.
     */
    @WrapOperation(method = "extractWidgetRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V"))
    private void telvevik$checkbox(GuiGraphicsExtractor g, RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, Operation<Void> original) {
        // With theming off, the original blit gets the exact arguments it would have had.
        if (!ThemeManager.rendering()) {
            original.call(g, pipeline, sprite, x, y, width, height);
            return;
        }
        Checkbox checkbox = (Checkbox)(Object)this;
        // Hover or focus highlights the panel, and the negated active flag is passed as the last
        // argument.
        ThemeRenderer.panel(g, x, y, width, height, checkbox.isHoveredOrFocused(), !checkbox.active);
        if (checkbox.selected()) {
            // Checkmark drawn as a short down stroke followed by a longer up stroke
            int c = ThemeRenderer.opaque(ThemeManager.current().palette().accent());
            // The 2x2 fills step right one pixel per pass but drop only every second pass (i/2): y
            // offsets run 10, 10, 11, 11, 12 across x+4 to x+8.
            for (int i = 0; i < 5; i++) g.fill(x + 4 + i, y + 10 + i / 2, x + 6 + i, y + 12 + i / 2, c);
            // This stroke rises one row per column, from y+12 at x+8 up to y+6 at x+14; offsets
            // are fixed and do not scale with width or height.
            for (int i = 0; i < 7; i++) g.fill(x + 8 + i, y + 12 - i, x + 10 + i, y + 14 - i, c);
        }
    }
}
