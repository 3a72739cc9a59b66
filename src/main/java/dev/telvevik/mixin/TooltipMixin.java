/*
 * Replaces the default tooltip background with a panel in palette colours while themed rendering
 * is active. Tooltips with a non-null style identifier keep their vanilla look.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.Palette;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.tooltip.TooltipRenderUtil;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TooltipRenderUtil.class)
public abstract class TooltipMixin {
    @Inject(method="extractTooltipBackground", at=@At("HEAD"), cancellable=true)
    private static void telvevik$tooltip(GuiGraphicsExtractor g,int x,int y,int width,int height,Identifier style,CallbackInfo ci) {
        if (!ThemeManager.rendering()||style!=null) return;
        Palette p=ThemeManager.current().palette();
        // The panel reaches 4 pixels past the content on each side and shades from the surface
        // colour to the bottom background colour, both at alpha 245.
        g.fillGradient(x-4,y-4,x+width+4,y+height+4,ThemeRenderer.alpha(p.surface(),245),ThemeRenderer.alpha(p.backgroundBottom(),245));
        g.outline(x-4,y-4,width+8,height+8,ThemeRenderer.opaque(p.border()));
        // A one-pixel accent strip on the top edge, inset one pixel at each end so it sits inside
        // the outline's corners.
        g.fill(x-3,y-4,x+width+3,y-3,ThemeRenderer.opaque(p.accent()));
        ci.cancel();
    }
}
