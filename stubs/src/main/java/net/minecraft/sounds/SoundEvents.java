// Stand-in for Minecraft's SoundEvents: the vanilla sound events the stand-in plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent UI_BUTTON_CLICK = SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("ui.button.click"));

    private SoundEvents() {
    }
}
