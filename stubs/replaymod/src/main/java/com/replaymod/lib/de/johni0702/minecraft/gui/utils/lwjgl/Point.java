// Stand-in for ReplayMod's jGui Point: a position in GUI pixels.
package com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl;

public class Point implements ReadablePoint {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    @Override public int getX() { return x; }
    @Override public int getY() { return y; }
}
