// Stand-in for ReplayMod's jGui post-render hook: once the game has drawn the open screen, its overlay draws.
package com.replaymod.lib.de.johni0702.minecraft.gui.versions.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.replaymod.lib.de.johni0702.minecraft.gui.container.VanillaGuiScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Minecraft.class)
public abstract class MixinMinecraft {
    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/Screen;extractRenderStateWithTooltipAndSubtitles(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V"))
    private void replaymod$postRender(Screen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick,
                                      Operation<Void> original) {
        original.call(screen, graphics, mouseX, mouseY, partialTick);
        VanillaGuiScreen wrapped = VanillaGuiScreen.get(screen);
        if (wrapped != null) { wrapped.render(graphics, mouseX, mouseY, partialTick); }
    }
}
