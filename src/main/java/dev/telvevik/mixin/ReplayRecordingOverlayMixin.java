/*
 * Adds a step after the library's screen event handler finishes `onGuiRender`, so the studio
 * buttons' overlay is drawn on top of everything that handler painted. Nothing is drawn unless the
 * current screen is the pause screen, and `ReplayStudioButton.drawOverlay` receives that screen
 * along with the same graphics target.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.studio.ReplayStudioButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Pseudo
@Mixin(targets = "com.replaymod.lib.de.johni0702.minecraft.gui.container.VanillaGuiScreen$EventHandler", remap = false)
public abstract class ReplayRecordingOverlayMixin {
    @Inject(method="onGuiRender", at=@At("RETURN"), require=0)
    private void telvevik$drawRecordingButtons(GuiGraphicsExtractor graphics, float tick, CallbackInfo ci) {
        var mc=Minecraft.getInstance();
        if (mc.gui.screen() instanceof PauseScreen screen) {
            ReplayStudioButton.drawOverlay(screen,graphics);
        }
    }
}
