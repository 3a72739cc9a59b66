// Stand-in for ReplayMod's jGui GuiRenderer: draws one element at its offset on the game's GUI graphics.
package com.replaymod.lib.de.johni0702.minecraft.gui;

import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.ReadablePoint;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public class GuiRenderer {
    private final GuiGraphicsExtractor context;
    private final ReadablePoint offset;

    public GuiRenderer(GuiGraphicsExtractor context, ReadablePoint offset) {
        this.context = context;
        this.offset = offset;
    }

    /** Where the element's (0, 0) lies on the screen. */
    public ReadablePoint getOpenGlOffset() { return offset; }
    public GuiGraphicsExtractor getContext() { return context; }
}
