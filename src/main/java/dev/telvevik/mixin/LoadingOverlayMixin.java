/*
 * Themes the resource-reload overlay. The whole render is wrapped in ThemeManager.beginRender and
 * endRender, so ThemeManager.rendering() holds for the other hooks during it. The fill colour
 * comes from the palette, and the theme background is drawn before the first blit with fade timing
 * read from shadowed fields. The vanilla progress bar is replaced by a LoadingRenderer bar with a
 * percentage label.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.telvevik.client.BackgroundRenderer;
import dev.telvevik.client.LoadingRenderer;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.Numbers;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;
import net.minecraft.server.packs.resources.ReloadInstance;
import net.minecraft.util.Util;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public abstract class LoadingOverlayMixin {
    @Shadow private float currentProgress;
    @Shadow private long fadeOutStart;
    @Shadow private long fadeInStart;
    @Shadow @Final private boolean fadeIn;
    @Shadow @Final private ReloadInstance reload;

    @WrapMethod(method = "extractRenderState")
    private void telvevik$scope(GuiGraphicsExtractor g, int x, int y, float tick,
                                  Operation<Void> original) {
        ThemeManager.beginRender();
        // The finally block ends the render scope even if drawing throws, so it does not leak into
        // later frames.
        try { original.call(g, x, y, tick); }
        finally { ThemeManager.endRender(); }
    }

    /** Uses the theme's background colour for the overlay fill. */
    @ModifyExpressionValue(method = "extractRenderState",
        at = @At(value = "INVOKE", target = "Ljava/util/function/IntSupplier;getAsInt()I"))
    private int telvevik$background(int original) {
        // The supplied colour is the overlay fill; the palette's bottom background colour is used
        // fully opaque.
        return ThemeManager.current().enabled()
                ? ThemeRenderer.opaque(ThemeManager.current().palette().backgroundBottom())
                : original;
    }

    @Inject(method = "extractRenderState", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V",
            ordinal = 0))
    private void telvevik$scene(GuiGraphicsExtractor g, int x, int y, float tick,
                                  CallbackInfo ci) {
        if (ThemeManager.current().enabled() && ThemeManager.current().background().loading()) {
            long now = Util.getMillis();
            // Fade-out starts 1000 ms after fadeOutStart and falls linearly to 0 over the next
            // second, so 1500 ms gives 0.5; a negative fadeOutStart means no fade-out has begun.
            // Fade-in rises over 500 ms from a floor of 0.15, so 250 ms gives 0.5.
            float opacity = fadeOutStart >= 0L && now - fadeOutStart >= 1_000L
                    ? 1.0F - Numbers.clamp((now - fadeOutStart - 1_000L) / 1000F, 0.0F, 1.0F)
                    : fadeIn ? Numbers.clamp((now - fadeInStart) / 500F, 0.15F, 1.0F) : 1.0F;
            // Opacity becomes an alpha from 0 to 255; 0.5 rounds to 128.
            BackgroundRenderer.draw(g, 0, 0, g.guiWidth(), g.guiHeight(), Math.round(opacity * 255F));
            return;
        }
    }

    @Inject(method = "extractProgressBar", at = @At("HEAD"), cancellable = true)
    private void telvevik$bar(GuiGraphicsExtractor g, int minX, int minY, int maxX, int maxY,
                                float alpha, CallbackInfo ci) {
        if (!ThemeManager.current().enabled()) return;
        // An alpha of 1 or below draws nothing, but the vanilla bar is still cancelled.
        int a = Math.round(Numbers.clamp(alpha, 0.0F, 1.0F) * 255F);
        if (a > 1) {
            LoadingRenderer.bar(g, minX, minY, maxX - minX, maxY - minY,
                    LoadingRenderer.smooth(this, currentProgress), a);
            g.centeredText(Minecraft.getInstance().font,
                    "Reloading resources · " + Math.round(reload.getActualProgress() * 100F) + "%",
                    (minX + maxX) / 2, minY - 16,
                    ThemeRenderer.textArgb(ThemeRenderer.alpha(
                            ThemeManager.current().palette().text(), a)));
        }
        // Whenever the theme is enabled, the vanilla bar is never drawn.
        ci.cancel();
    }
}
