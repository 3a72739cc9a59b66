// Stand-in for ReplayMod's jGui Dimension: a size in GUI pixels.
package com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl;

public class Dimension implements ReadableDimension {
    private final int width;
    private final int height;

    public Dimension(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
}
