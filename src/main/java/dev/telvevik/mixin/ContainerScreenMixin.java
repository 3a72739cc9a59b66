/*
 * Draws an accent-coloured ornamental border after a container screen finishes rendering. It
 * requires theme rendering with container panels, decorations and the RUNIC preset all active, and
 * the accent colour is made opaque first.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ThemeManager;
import dev.telvevik.client.ThemeRenderer;
import dev.telvevik.theme.ThemePreset;
import dev.telvevik.theme.ThemeSettings;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Draws an ornamental frame around container screens for the Runic preset. */
@Mixin(AbstractContainerScreen.class)
public abstract class ContainerScreenMixin {
    @Shadow protected int leftPos;
    @Shadow protected int topPos;
    @Shadow @Final protected int imageWidth;
    @Shadow @Final protected int imageHeight;

    @Inject(method = "extractRenderState", at = @At("RETURN"))
    private void telvevik$trim(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                 float partialTick, CallbackInfo ci) {
        ThemeSettings settings = ThemeManager.current();
        if (ThemeManager.rendering() && settings.containerPanels() && settings.decorations()
                && settings.preset() == ThemePreset.RUNIC) {
            // The frame extends 3 px beyond the container image on every side; a 176×166 image at
            // (100, 50) gives a frame at (97, 47) sized 182×172.
            ThemeRenderer.ornamentalFrame(graphics, leftPos - 3, topPos - 3,
                    imageWidth + 6, imageHeight + 6,
                    ThemeRenderer.opaque(settings.palette().accent()));
        }
    }
}
