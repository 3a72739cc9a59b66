// Stand-in for ReplayMod's jGui ReadableDimension: a read-only size.
package com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl;

public interface ReadableDimension {
    int getWidth();

    int getHeight();
}
