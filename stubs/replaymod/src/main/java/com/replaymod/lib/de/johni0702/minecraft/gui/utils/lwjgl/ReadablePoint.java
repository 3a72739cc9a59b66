// Stand-in for ReplayMod's jGui ReadablePoint: a read-only position.
package com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl;

public interface ReadablePoint {
    int getX();

    int getY();
}
