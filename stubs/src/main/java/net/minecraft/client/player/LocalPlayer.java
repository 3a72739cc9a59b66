// Stand-in for Minecraft's LocalPlayer: the player and the level it is in.
package net.minecraft.client.player;

import net.minecraft.world.level.Level;

public class LocalPlayer {
    private final Level level;

    public LocalPlayer(Level level) { this.level = level; }
    public Level level() { return level; }
}
