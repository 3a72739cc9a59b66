// Stand-in for ReplayMod's jGui AbstractGuiClickable: an element that runs its action when clicked inside its last drawn size.
package com.replaymod.lib.de.johni0702.minecraft.gui.element;

import com.replaymod.lib.de.johni0702.minecraft.gui.GuiRenderer;
import com.replaymod.lib.de.johni0702.minecraft.gui.RenderInfo;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.ReadableDimension;
import com.replaymod.lib.de.johni0702.minecraft.gui.utils.lwjgl.ReadablePoint;

public abstract class AbstractGuiClickable {
    private Runnable onClick;
    private boolean enabled = true;
    private ReadableDimension lastSize;

    public void draw(GuiRenderer renderer, ReadableDimension size, RenderInfo renderInfo) {
        lastSize = size;
    }

    /** The position is relative to this element. */
    public boolean mouseClick(ReadablePoint position, int button) {
        if (isMouseHovering(position) && isEnabled()) {
            onClick();
            return true;
        }
        return false;
    }

    protected boolean isMouseHovering(ReadablePoint pos) {
        return lastSize != null && pos.getX() >= 0 && pos.getY() >= 0
                && pos.getX() < lastSize.getWidth() && pos.getY() < lastSize.getHeight();
    }

    protected void onClick() {
        if (onClick != null) { onClick.run(); }
    }

    public void onClick(Runnable onClick) { this.onClick = onClick; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
