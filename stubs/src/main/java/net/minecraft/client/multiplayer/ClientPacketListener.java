// Stand-in for Minecraft's ClientPacketListener: the connection's respawn handling for a change of dimension.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientPacketListener {
    /** The stand-in server sends a new level's terrain within this many ticks. */
    private static final int TERRAIN_TICKS = 20;
    private final Minecraft minecraft;
    private int ticks;

    public ClientPacketListener(Minecraft minecraft) { this.minecraft = minecraft; }
    public void tick() { ticks++; }

    public void handleRespawn(ResourceKey<Level> dimension) {
        LocalPlayer oldPlayer = minecraft.player;
        ResourceKey<Level> oldDimension = oldPlayer.level().dimension();
        // The dead flag is always false in this stub, so a respawn after death still gets a portal
        // reason, while Minecraft passes whether the player was dying.
        ReceivingLevelScreen.Reason reason = determineLevelLoadingReason(false, dimension, oldDimension);
        Level level = new Level(dimension);
        minecraft.level = level;
        int received = ticks + TERRAIN_TICKS;
        minecraft.gui.setScreen(new ReceivingLevelScreen(() -> ticks >= received, reason));
        minecraft.player = new LocalPlayer(level);
    }

    private static ReceivingLevelScreen.Reason determineLevelLoadingReason(boolean dead, ResourceKey<Level> newDimension,
                                                                           ResourceKey<Level> oldDimension) {
        if (!dead && (newDimension == Level.NETHER || oldDimension == Level.NETHER)) {
            return ReceivingLevelScreen.Reason.NETHER_PORTAL;
        }
        if (!dead && (newDimension == Level.END || oldDimension == Level.END)) {
            return ReceivingLevelScreen.Reason.END_PORTAL;
        }
        return ReceivingLevelScreen.Reason.OTHER;
    }
}
