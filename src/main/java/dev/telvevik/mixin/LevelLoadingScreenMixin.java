package dev.telvevik.mixin;

import dev.telvevik.client.LoadingRenderer;
import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LevelLoadingScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The world generation screen shows the themed card and bar in place of its own progress. */
@Mixin(LevelLoadingScreen.class)
public abstract class LevelLoadingScreenMixin {
    @Inject(method = "extractProgress", at = @At("HEAD"), cancellable = true)
    private void telvevik$progress(GuiGraphicsExtractor g, int centerX, int centerY, int percent, CallbackInfo ci) {
        if (ThemeManager.rendering() && ScreenBackdrops.replace((LevelLoadingScreen) (Object) this)) {
            LoadingRenderer.world(g, this, centerX, centerY, percent);
            ci.cancel();
        }
    }
}
