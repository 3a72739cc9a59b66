/*
 * Intercepts the screen opened during respawn handling and, if it is a portal transition screen,
 * tags it with a reason derived from two dimensions before the screen is set as usual.
 */
package dev.telvevik.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.telvevik.client.PortalTransition;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(ClientPacketListener.class)
public abstract class ClientPacketListenerMixin {
    @WrapOperation(method = "handleRespawn", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/Gui;setScreen(Lnet/minecraft/client/gui/screens/Screen;)V"))
    private void telvevik$dimensionChange(Gui gui, Screen screen, Operation<Void> original) {
        if (screen instanceof PortalTransition portal) {
            Minecraft minecraft = Minecraft.getInstance();
            ResourceKey<Level> from = minecraft.player.level().dimension();
            ResourceKey<Level> to = minecraft.level.dimension();
            // Nether is tested first, so a move between Nether and End yields nether_portal; the
            // generic reason applies only when neither side is Nether or End.
            String reason = from == Level.NETHER || to == Level.NETHER ? "nether_portal"
                    : from == Level.END || to == Level.END ? "end_portal" : "dimension_change";
            portal.telvevik$markDimensionChange(reason);
        }
        // Runs for every screen, tagged or not, so the original setScreen call is never skipped.
        original.call(gui, screen);
    }
}
