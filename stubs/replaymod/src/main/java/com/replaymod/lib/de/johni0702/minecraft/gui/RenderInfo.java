// Stand-in for ReplayMod's jGui RenderInfo: the frame's partial tick and the mouse relative to the element drawn.
package com.replaymod.lib.de.johni0702.minecraft.gui;

public class RenderInfo {
    public final float partialTick;
    public final int mouseX;
    public final int mouseY;

    public RenderInfo(float partialTick, int mouseX, int mouseY) {
        this.partialTick = partialTick;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
    }

    public int getMouseX() { return mouseX; }
    public int getMouseY() { return mouseY; }
}
