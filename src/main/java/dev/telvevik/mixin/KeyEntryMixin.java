/*
 * Gives each key-binding row in the controls list a studio row id equal to the bound KeyMapping's
 * name.
 */
package dev.telvevik.mixin;

import dev.telvevik.client.studio.StudioRowAccess;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.screens.options.controls.KeyBindsList;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(KeyBindsList.KeyEntry.class)
public abstract class KeyEntryMixin implements StudioRowAccess {
    @Shadow @Final private KeyMapping key;
    @Override public String studioRow() { return key.getName(); }
}
