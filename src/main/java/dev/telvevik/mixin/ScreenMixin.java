package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.client.studio.StudioRuntime;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Opens the render scope, the studio frame and the menu fade around every screen, and themes its background. */
@Mixin(Screen.class)
public abstract class ScreenMixin {
    @Shadow public int width;
    @Shadow public int height;

    @WrapMethod(method = "extractRenderStateWithTooltipAndSubtitles")
    private void telvevik$scope(GuiGraphicsExtractor g, int x, int y, float tick, Operation<Void> original) {
        ThemeManager.beginRender();
        try { original.call(g, x, y, tick); }
        finally { ThemeManager.endRender(); }
    }

    /** The themed backdrop goes under the screen's own background, which the hooks below skip. */
    @WrapOperation(method = "extractRenderStateWithTooltipAndSubtitles", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;extractBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void telvevik$backdrop(Screen screen, GuiGraphicsExtractor g, int x, int y, float tick, Operation<Void> original) {
        if (ThemeManager.rendering()) ThemeRenderer.background(g, width, height);
        original.call(screen, g, x, y, tick);
    }

    /** The foreground fades in and draws the deferred studio widgets after the screen's own. */
    @WrapOperation(method = "extractRenderStateWithTooltipAndSubtitles", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void telvevik$foreground(Screen screen, GuiGraphicsExtractor g, int x, int y, float tick, Operation<Void> original) {
        float previous = ThemeAnimation.enterMenu(screen);
        StudioRuntime.begin(screen);
        try {
            original.call(screen, g, x, y, tick);
            StudioRuntime.flush();
        } finally {
            StudioRuntime.end();
            ThemeAnimation.leaveMenu(previous);
        }
    }

    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void telvevik$background(GuiGraphicsExtractor g, int x, int y, float tick, CallbackInfo ci) {
        if (ThemeManager.rendering() && ScreenBackdrops.replace()) ci.cancel();
    }

    /** Widgets built again get fresh bindings. */
    @Inject(method = {"init(Lnet/minecraft/client/Minecraft;II)V", "rebuildWidgets"}, at = @At("HEAD"))
    private void telvevik$rebuild(CallbackInfo ci) {
        StudioRuntime.invalidate((Screen) (Object) this);
    }
}
