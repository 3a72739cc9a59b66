/*
 * Changes how the title screen draws its background while themed rendering is active. When
 * backdrops are replaced, the fade-in is switched off and the vanilla background is cancelled,
 * unless the vanilla panorama is chosen. In that case the panorama still draws, and a dimming
 * layer plus an optional accent tint are laid over it afterwards.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.BackgroundRenderer;
import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.BackgroundOptions;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public abstract class TitleScreenMixin {
    @Shadow private boolean fading;

    @Inject(method="extractRenderState", at=@At("HEAD"))
    private void telvevik$steady(GuiGraphicsExtractor g,int x,int y,float tick,CallbackInfo ci) {
        // Clearing `fading` at the start of every frame keeps the screen at full opacity, instead
        // of fading in over the replaced backdrop.
        if (ThemeManager.rendering()&&ScreenBackdrops.replace()) fading=false;
    }

    @Inject(method="extractBackground", at=@At("HEAD"), cancellable=true)
    private void telvevik$scene(GuiGraphicsExtractor g,int x,int y,float tick,CallbackInfo ci) {
        // Cancelling at HEAD leaves the replacement backdrop as the only background; the vanilla
        // panorama path is left to draw normally.
        if (ThemeManager.rendering()&&ScreenBackdrops.replace()&&!BackgroundRenderer.vanillaPanorama()) ci.cancel();
    }

    @Inject(method="extractBackground", at=@At("RETURN"))
    private void telvevik$panoramaOverlay(GuiGraphicsExtractor g,int x,int y,float tick,CallbackInfo ci) {
        if (!ThemeManager.rendering()||!BackgroundRenderer.vanillaPanorama()) return;
        BackgroundOptions options=ThemeManager.current().background();
        // Dimming is a percentage mapped to alpha with integer division, so 40 gives 40*255/100 =
        // 102.
        g.fill(0,0,g.guiWidth(),g.guiHeight(),ThemeRenderer.alpha(0x000000, options.dimming()*255/100));
        // Tint uses a 250 divisor, so 50 gives 12750/250 = 51; a tint of 0 skips the fill.
        if (options.tint()>0) g.fill(0,0,g.guiWidth(),g.guiHeight(),ThemeRenderer.alpha(ThemeManager.current().palette().accent(),options.tint()*255/250));
    }
}
