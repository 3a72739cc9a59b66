package dev.telvevik.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import dev.telvevik.client.ContainerTextures;
import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Themes sprites, container textures and the colours of fills and text. */
@Mixin(GuiGraphicsExtractor.class)
public abstract class GuiGraphicsExtractorMixin {
    @Inject(method = "blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIIII)V",
            at = @At("HEAD"), cancellable = true)
    private void telvevik$sprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height,
                                   int color, CallbackInfo ci) {
        if (ThemeRenderer.sprite((GuiGraphicsExtractor) (Object) this, sprite, x, y, width, height)) ci.cancel();
    }

    @ModifyVariable(method = "blit(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIFFIIIIIII)V",
            at = @At("HEAD"), argsOnly = true)
    private Identifier telvevik$texture(Identifier texture) {
        return ContainerTextures.themed(texture);
    }

    @ModifyVariable(method = "text(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V",
            at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int telvevik$text(int color) {
        return ThemeManager.rendering() ? ThemeAnimation.fadeColor(ThemeRenderer.textColor(color), true) : color;
    }

    /** The fill colour, and the top colour of a gradient. */
    @ModifyVariable(method = {"fill", "fillGradient"}, at = @At("HEAD"), argsOnly = true, ordinal = 4)
    private int telvevik$fill(int color) {
        return ThemeManager.rendering() ? ThemeAnimation.fadeColor(color, false) : color;
    }

    @ModifyVariable(method = "fillGradient", at = @At("HEAD"), argsOnly = true, ordinal = 5)
    private int telvevik$bottom(int color) {
        return ThemeManager.rendering() ? ThemeAnimation.fadeColor(color, false) : color;
    }
}
