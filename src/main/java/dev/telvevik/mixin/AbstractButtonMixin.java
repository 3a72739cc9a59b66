/*
 * Adds the theme press animation to keyboard activation of buttons. The hook runs after
 * AbstractButton.keyPressed returns, mirroring the mouse-click hook in AbstractWidgetMixin.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.ThemeAnimation;
import dev.telvevik.client.ThemeManager;

import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractButton.class)
public abstract class AbstractButtonMixin {
    /** Plays the press animation when a key activates the button. */
    @Inject(method = "keyPressed", at = @At("RETURN"))
    private void telvevik$keyboardPress(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // A false return means the key did not activate the button, so nothing animates; a
        // disabled theme also skips it.
        if (cir.getReturnValue() && ThemeManager.current().enabled()) {
            ThemeAnimation.press((AbstractButton) (Object) this);
        }
    }
}
