/*
 * Replaces the result of the clickable base class's hover test when the instance also carries the
 * edited-input interface from the button mixin. A null answer from `telvevik$editedHit` lets the
 * original bounds check run unchanged, so buttons that were never themed keep their normal hit
 * area.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ReplayRecordingButton;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "com.replaymod.lib.de.johni0702.minecraft.gui.element.AbstractGuiClickable", remap = false)
public abstract class ReplayRecordingInputMixin {
    @Inject(method="isMouseHovering", cancellable=true, require=0, at=@At("HEAD"))
    private void telvevik$editedBounds(@Coerce Object point, CallbackInfoReturnable<Boolean> cir) {
        if (this instanceof ReplayRecordingButton.EditedInput input) {
            var hit=input.telvevik$editedHit(point);
            if (hit!=null) cir.setReturnValue(hit);
        }
    }
}
