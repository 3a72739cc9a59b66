/*
 * Hooks the level-loading screen so it can report which portal caused the transition and, while
 * theming is active, hand its background to a custom backdrop. The portal name comes from the
 * screen's own reason, or from a string stored through the dimension-change marker.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.PortalTransition;
import dev.telvevik.client.ScreenBackdrops;
import dev.telvevik.client.ThemeManager;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ReceivingLevelScreen.class)
public abstract class ReceivingLevelScreenMixin implements PortalTransition {

    /**
     * Shadowed so that telvevik$portal can switch on the screen's own transition reason.
     */
    @Shadow @Final private ReceivingLevelScreen.Reason reason;

    @Unique
    private String telvevik$dimensionChange = "";

    @Override
    public void telvevik$markDimensionChange(String reason) {
        this.telvevik$dimensionChange = reason;
    }

    @Override
    public String telvevik$portal() {
        return switch (this.reason) {
            case NETHER_PORTAL -> "nether_portal";
            case END_PORTAL -> "end_portal";
            // OTHER has no portal of its own, so it reports whatever
            // telvevik$markDimensionChange last stored, which stays empty until that is called.
            case OTHER -> this.telvevik$dimensionChange;
        };
    }

    /**
     * Runs before the vanilla background is drawn, and cancelling skips it entirely.
     */
    @Inject(method = "extractBackground", at = @At("HEAD"), cancellable = true)
    private void telvevik$background(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Short-circuiting means replace is only consulted while theme rendering is on. The cast
        // through Object is needed because the mixin class is not a ReceivingLevelScreen at
        // compile time.
        if (ThemeManager.rendering() && ScreenBackdrops.replace((ReceivingLevelScreen) (Object) this)) {
            ci.cancel();
        }
    }
}
